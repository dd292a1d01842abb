package com.galvivia.carrier.impl;

public class Constants {

	/**
	 * 运营商通道
	 */
	interface CARRIER_NAME {
		/**
		 * 中国联通
		 */
		String CU = "cu";

		/**
		 * 中国电信
		 */
		String CT = "ct";

		/**
		 * 中国移动(咪咕)
		 */
		String MIGU = "migu";
	}
	

	/**
	 * 默认配置值[限额] key
	 */
	String DEFAULT_LIMIT_KEY = "default";


}
