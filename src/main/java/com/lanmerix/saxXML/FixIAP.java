/*
 * Plain holder for the fields of one fix entry, kept as the parsed text with no conversion. Only
 * some fields have getters, so emblem_add and package_name can be set but not read back through
 * this class.
 */
package com.lanmerix.saxXML;

/**
 * One fix_info entry of the fix service's XML.
 */
public class FixIAP {
	private String device;
	private String emblem_add;
	private String num_add;
	private String slot_unlock;
	private String package_name;
	private String num_count;

	public String getDevice() {
		return device;
	}
	public void setDevice(String device) {
		this.device = device;
	}
	public void setEmblem_Add(String emblem_add) {
		this.emblem_add = emblem_add;
	}
	public String getNum_Add() {
		return num_add;
	}
	public void setNum_Add(String num_add) {
		this.num_add = num_add;
	}
	public String getSlot_Unlock() {
		return slot_unlock;
	}
	public void setSlot_Unlock(String slot_unlock) {
		this.slot_unlock = slot_unlock;
	}
	public void setpackage_name(String package_name) {
		this.package_name = package_name;
	}
	public String getNum_Count() {
		return num_count;
	}
	public void setNum_Count(String num_count) {
		this.num_count = num_count;
	}
}
