/*
 * Serializable holder for a motorcycle type id and name, each with a getter and setter. The
 * explicit no-argument constructor sets nothing, so both fields start as null.
 */
package com.norvario.wbj.bean;

import java.io.Serializable;

public class CradType implements Serializable{
	private String motorcycle_type_id;
	private String motorcycle_type_name;
	
	public CradType(){}
	public String getMotorcycle_type_id() {
		return motorcycle_type_id;
	}
	
	public void setMotorcycle_type_id(String motorcycle_type_id) {
		this.motorcycle_type_id = motorcycle_type_id;
	}
	
	public String getMotorcycle_type_name() {
		return motorcycle_type_name;
	}
	
	public void setMotorcycle_type_name(String motorcycle_type_name) {
		this.motorcycle_type_name = motorcycle_type_name;
	}
	
}
