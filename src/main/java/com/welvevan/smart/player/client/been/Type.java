/*
 * Serializable pair of a string id and a name, kept in public mutable fields.
 */
package com.welvevan.smart.player.client.been;

import java.io.Serializable;

public class Type implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public String typeId;
	
	public String typeName;
	
	public Type(String typeId,String typeName){
		this.typeId = typeId;
		this.typeName = typeName;
	}

}
