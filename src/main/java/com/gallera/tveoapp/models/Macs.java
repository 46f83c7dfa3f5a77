/*
 * Plain holder pairing a user id with a MAC string, with getters and setters and no validation.
 */
package com.gallera.tveoapp.models;

public class Macs {

	private int id_usuario;
	private String mac;
	
	public Macs (int id, String mac){
		this.id_usuario = id;
		this.mac = mac;
	}
	
	public int getId_usuario() {
		return id_usuario;
	}
	public void setId_usuario(int id_usuario) {
		this.id_usuario = id_usuario;
	}
	public String getMAC() {
		return mac;
	}
	public void setMAC(String mAC) {
		this.mac = mAC;
	}
	
}
