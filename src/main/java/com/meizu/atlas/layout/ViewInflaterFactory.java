/*
 * Inflates fully qualified view tags through the current plugin's context class loader and leaves
 * bare tags to the inflater's default path. onCreateView stores the Context in a shared argument
 * array. createView then loads the class, checks the inflater's filter, caches the (Context,
 * AttributeSet) constructor in the plugin's extras map and builds the view. Failures are rethrown
 * as InflateException carrying the XML position, and the argument array is cleared after each
 * call.
 */
package com.meizu.atlas.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import com.meizu.atlas.reflect.ReflectionHelper;
import com.meizu.atlas.server.plugin.PluginPackageInfo;
import com.meizu.atlas.server.plugin.PluginManager;

import java.lang.reflect.Constructor;
import java.util.HashMap;

/**
 * LayoutInflater.Factory实现：用context的类加载器加载带包名的View类，
 * 并把构造函数缓存在当前插件信息中。
 */
public final class ViewInflaterFactory implements LayoutInflater.Factory
{
	/**
	 * There is one shared instance, so every inflation that goes through it reuses
	 * constructorArgs.
	 */
	private static ViewInflaterFactory sInstance = new ViewInflaterFactory();
    private static Class[] CONSTRUCTOR_SIGNATURE = {Context.class, AttributeSet.class};
    /**
     * Holds the context and attrs only during one onCreateView call; the finally block empties it
     * so the singleton keeps no Context alive.
     */
    private Object constructorArgs[] = new Object[2];

    public static ViewInflaterFactory getInstance()
    {
        return sInstance;
    }

    @Override
    public final View onCreateView(String name, Context context, AttributeSet attrs)
    {
        View view = null;
        try {
            // createView reads the context back from this slot, and attrs is placed only just
            // before the constructor runs.
            constructorArgs[0] = context;
            constructorArgs[1] = null;
            // 不带包名的标签返回null，交给系统默认处理
            if(-1 != name.indexOf('.')) {
                view = createView(name, attrs);
            }
            return view;
        } catch (InflateException e) {
            // This exception already carries a position message, for example from throwNotAllowed,
            // so it is rethrown rather than wrapped twice.
            throw e;
        } catch (ClassNotFoundException e) {
            InflateException ex = new InflateException(attrs.getPositionDescription()
                    + ": Error inflating class " + name);
            ex.initCause(e);
            throw ex;
        } catch (Exception e) {
            InflateException ex = new InflateException(attrs.getPositionDescription()
                    + ": Error inflating class " + name);
            ex.initCause(e);
            throw ex;
        } finally {
            constructorArgs[0] = null;
            constructorArgs[1] = null;
        }
    }

    private View createView(String name, AttributeSet attrs) throws ClassNotFoundException
    {
        // With no current plugin the method returns null, and the inflater falls back to its own
        // class lookup.
        PluginPackageInfo plugin = PluginManager.getCurrentPlugin();
        if(plugin == null) {
			return null;
		}
        // The plugin's extras map doubles as a per-plugin constructor cache keyed by full class
        // name, so each class is loaded and reflected only once.
        HashMap constructors = plugin.extras;
        Constructor constructor = (Constructor)constructors.get(name);
        Context context = (Context)constructorArgs[0];
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Class clazz = null;
		try {
			if (constructor == null) {
				// asSubclass throws ClassCastException for a class that is not a View, and the
				// catch below reports it as "Class is not a View".
				clazz = context.getClassLoader().loadClass(name)
						.asSubclass(View.class);
				if (inflater.getFilter() != null && clazz != null
						&& !inflater.getFilter().onLoadClass(clazz)) {
					throwNotAllowed(name, attrs);
				}
				constructor = clazz.getConstructor(CONSTRUCTOR_SIGNATURE);
				constructors.put(name, constructor);
			} else if (inflater.getFilter() != null) {
				// With a cached constructor the class is not reloaded; the inflater's private
				// mFilterMap, read by reflection, remembers each name's filter verdict, so the
				// filter runs once per name.
				HashMap filterMap = (HashMap) ReflectionHelper.on(inflater).getFieldValue(
						"mFilterMap");
				Boolean cachedAllowed = (Boolean) filterMap.get(name);
				if (cachedAllowed == null) {
					clazz = context.getClassLoader().loadClass(name)
							.asSubclass(View.class);
					boolean allowed = false;
					if (clazz != null && inflater.getFilter().onLoadClass(clazz))
						allowed = true;
					filterMap.put(name, Boolean.valueOf(allowed));
					if (!allowed)
						throwNotAllowed(name, attrs);
				} else if (cachedAllowed.equals(Boolean.valueOf(false)))
					throwNotAllowed(name, attrs);
			}
			constructorArgs[1] = attrs;
			constructor.setAccessible(true);
			View view = (View) constructor.newInstance(constructorArgs);
			if (view instanceof ViewStub) {
				ViewStub viewStub = (ViewStub) view;
				// The stub gets an inflater cloned in the same context, so its later inflation
				// uses that context.
				viewStub.setLayoutInflater(inflater.cloneInContext((Context) constructorArgs[0]));
			}
			return view;
		} catch (NoSuchMethodException e) {
			InflateException noConstructorException = new InflateException(
					(new StringBuilder()).append(attrs.getPositionDescription())
							.append(": Error inflating class ").append(name)
							.toString());
			noConstructorException.initCause(e);
			throw noConstructorException;
		} catch (ClassCastException e) {
			InflateException notViewException = new InflateException(
					(new StringBuilder()).append(attrs.getPositionDescription())
							.append(": Class is not a View ").append(name)
							.toString());
			notViewException.initCause(e);
			throw notViewException;
		} catch (ClassNotFoundException e) {
			// It is left unwrapped here so that onCreateView wraps it only once.
			throw e;
		} catch (Exception e) {
			// clazz is still null when the constructor came from the cache, so the message then
			// names "<unknown>".
			InflateException inflateException = new InflateException(
					(new StringBuilder()).append(attrs.getPositionDescription())
							.append(": Error inflating class ")
							.append(clazz != null ? clazz.getName() : "<unknown>")
							.toString());
			inflateException.initCause(e);
			throw inflateException;
		}
    }
    /**
     * Always throws, and onCreateView passes the InflateException on unchanged.
     */
    private static void throwNotAllowed(String name, AttributeSet attrs)
    {
        throw new InflateException((new StringBuilder()).append(attrs.getPositionDescription()).append(": Class not allowed to be inflated ").append(name).toString());
    }
}
