package com.ixbevan.stat;

import java.util.HashSet;

/**
 * The player: PlayerManager copies these fields in and writes the player JSON; role is the one
 * role handed in by AStatAgent.role, roles the set kept.
 */
public class PlayerInfo {

	public String id = "";
	public String name = "";
	public int age = 0;
	public int gender = 0;
	public String source = "";
	public String rank = "";
	public String server = "";
	public String comment = "";
	public String role = "";
	/**
	 * Null until a set of roles is handed in.
	 */
	public HashSet roles = null;
	/**
	 * Stamped when the object is made, in every constructor.
	 */
	public long ts = StatUtils.now();

	public PlayerInfo() {
	}

	public PlayerInfo(String role) {
		this.role = role;
	}

	/**
	 * This form leaves role "" and roles null.
	 */
	public PlayerInfo(String id, String name, int age, int gender, String source, String rank, String server,
			String comment) {
		this.id = id;
		this.name = name;
		this.age = age;
		this.gender = gender;
		this.source = source;
		this.rank = rank;
		this.server = server;
		this.comment = comment;
	}
}
