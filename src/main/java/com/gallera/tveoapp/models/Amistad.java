/*
 * Parcelable model of a relationship between two users: the aceptada and visible flags plus an
 * attached message. Gson builds it from server JSON in RelationshipConnection, and it can travel
 * between Android components inside a Parcel, with both Usuario objects nested as their own
 * Parcelables.
 */
package com.gallera.tveoapp.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Amistad  implements Parcelable {

    private Usuario usuario1;
    private Usuario usuario2;
    private boolean aceptada;
    private boolean visible;
    private String mensaje;

    public Amistad(Usuario usuario1, Usuario usuario2, boolean aceptada, boolean visible, String mensaje) {
        this.usuario1 = usuario1;
        this.usuario2 = usuario2;
        this.aceptada = aceptada;
        this.visible = visible;
        this.mensaje = mensaje;
    }

    public Usuario getUsuario1() {
        return usuario1;
    }

    public void setUsuario1(Usuario usuario1) {
        this.usuario1 = usuario1;
    }

    public Usuario getUsuario2() {
        return usuario2;
    }

    public void setUsuario2(Usuario usuario2) {
        this.usuario2 = usuario2;
    }

    public boolean isAceptada() {
        return aceptada;
    }

    public void setAceptada(boolean aceptada) {
        this.aceptada = aceptada;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getMensaje() {
        return mensaje;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here is the wire format; the Parcel constructor must read in exactly the same
     * order, or every later value shifts. Booleans go out as one byte each, 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.usuario1, 0);
        dest.writeParcelable(this.usuario2, 0);
        dest.writeByte(aceptada ? (byte) 1 : (byte) 0);
        dest.writeByte(visible ? (byte) 1 : (byte) 0);
        dest.writeString(this.mensaje);
    }

    /**
     * Any non-zero byte reads back as true, and Usuario's class loader is needed to rebuild the
     * nested users.
     */
    private Amistad(Parcel in) {
        this.usuario1 = in.readParcelable(Usuario.class.getClassLoader());
        this.usuario2 = in.readParcelable(Usuario.class.getClassLoader());
        this.aceptada = in.readByte() != 0;
        this.visible = in.readByte() != 0;
        this.mensaje = in.readString();
    }

    /**
     * Required by Parcelable: Android uses it to rebuild single instances and typed arrays.
     */
    public static final Parcelable.Creator<Amistad> CREATOR = new Parcelable.Creator<Amistad>() {
        public Amistad createFromParcel(Parcel source) {
            return new Amistad(source);
        }

        public Amistad[] newArray(int size) {
            return new Amistad[size];
        }
    };
}
