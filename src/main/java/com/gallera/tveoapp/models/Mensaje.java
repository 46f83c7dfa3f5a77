/*
 * Holds one chat message. Gson maps it from server JSON, and it travels between Android components
 * as a Parcelable. Gson fills fields by name, with the JSON keys usuario1 and usuario2 landing in
 * emisor and receptor. The public constructor builds a message from only sender, text and date.
 * writeToParcel and the private Parcel constructor must write and read the same fields in the same
 * order, and CREATOR connects that constructor to the Parcelable machinery.
 */
package com.gallera.tveoapp.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Mensaje implements Parcelable {

    private int id;
    @SerializedName("usuario1")
    private int emisor;
    @SerializedName("usuario2")
    private int receptor;
    private String mensaje;
    private Date fecha;
    private boolean leido;

    /**
     * Leaves id and receptor at 0 and leido at false.
     */
    public Mensaje(int emisor, String mensaje, Date fecha) {
        this.emisor = emisor;
        this.mensaje = mensaje;
        this.fecha = fecha;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getEmisor() {
        return emisor;
    }

    public void setEmisor(int emisor) {
        this.emisor = emisor;
    }

    public int getReceptor() {
        return receptor;
    }

    public void setReceptor(int receptor) {
        this.receptor = receptor;
    }

    public String getMensaje() {
        return mensaje;
    }

    public Date getFecha() {
        return fecha;
    }

    public boolean isLeido() {
        return leido;
    }

    /**
     * Indica si el mensaje lo ha enviado el usuario dado
     */
    public boolean isFromUser(Usuario usuario) {
        // Compares ids only, so any Usuario with the same id counts as the sender. usuario must
        // not be null.
        return emisor == usuario.getIdUsuario();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.emisor);
        dest.writeInt(this.receptor);
        dest.writeString(this.mensaje);
        // A null date is written as -1, which the Parcel constructor turns back into null.
        dest.writeLong(this.fecha != null ? this.fecha.getTime() : -1);
        // The boolean goes as one byte, 1 for true and 0 for false.
        dest.writeByte(leido ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads in exactly the order writeToParcel writes. A new field must be added at the same
     * position in both methods, or every later field is read shifted.
     */
    private Mensaje(Parcel in) {
        this.id = in.readInt();
        this.emisor = in.readInt();
        this.receptor = in.readInt();
        this.mensaje = in.readString();
        long tmpFecha = in.readLong();
        this.fecha = tmpFecha == -1 ? null : new Date(tmpFecha);
        this.leido = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Mensaje> CREATOR = new Parcelable.Creator<Mensaje>() {
        public Mensaje createFromParcel(Parcel source) {
            return new Mensaje(source);
        }

        public Mensaje[] newArray(int size) {
            return new Mensaje[size];
        }
    };
}
