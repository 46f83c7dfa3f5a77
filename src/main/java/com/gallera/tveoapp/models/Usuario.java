/*
 * User profile model shared by JSON parsing, Parcel transport and Java serialization. Gson fills
 * it from server replies, mapping the id_usuario and ultimo_acceso keys explicitly and every other
 * field by its own name. writeToParcel and the private Parcel constructor must stay in step field
 * by field. Identity is the numeric id alone: equals and hashCode ignore every other field, so two
 * copies holding different data compare equal.
 */
package com.gallera.tveoapp.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.gallera.tveoapp.utils.DateUtils;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class Usuario implements Parcelable, Serializable {
    @SerializedName("id_usuario")
    private int idUsuario;
    private String nombre;
    private String imagen;
    private int sexo;
    private int orientacion;
    private String ocupacion;
    private String aficiones;
    /**
     * May be null; the parcel format reserves -1 to carry that.
     */
    private Date fechaNacimiento;
    private boolean activo;
    private String email;
    private String pass;
    private int noLeidos;
    private String distancia;
    /**
     * Cached age in years; 0 means not yet computed, see getEdad.
     */
    private int edad;
    private int positivos;
    private int negativos;
    @SerializedName("ultimo_acceso")
    private Date ultimoAcceso;
    /**
     * Defaults to false; RelationshipConnection sets it from a relationship's visible flag after
     * loading.
     */
    private boolean invisible = false;

    /**
     * Sets only the core profile fields; email, pass, counters, distance, age and last access keep
     * their defaults (null, 0 or false) until set.
     */
    public Usuario(int id_usuario, String nombre, String imagen, int sexo, int orientacion, String ocupacion,
                   String aficiones, Date fecha_nac, boolean activo) {
        super();
        this.idUsuario = id_usuario;
        this.nombre = nombre;
        this.imagen = imagen;
        this.sexo = sexo;
        this.orientacion = orientacion;
        this.ocupacion = ocupacion;
        this.aficiones = aficiones;
        this.fechaNacimiento = fecha_nac;
        this.activo = activo;
    }

    /**
     * Devuelve el id del usuario
     * @return id
     */
    public int getIdUsuario() {
        return idUsuario;
    }

    /**
     * Modifica el id del usuario
     * @param id
     */
    public void setIdUsuario(int id) {
        this.idUsuario = id;
    }

    /**
     * Devuelve el sexo
     * @return sexo
     */
    public int getSexo() {
        return sexo;
    }

    /**
     * Modifica el sexo
     * @param sexo
     */
    public void setSexo(int sexo) {
        this.sexo = sexo;
    }

    /**
     * Devuelve el nombre del usuario
     * @return nombre del usuario
     */
    public String getNombre() {
        return nombre;
    }

    /**
     * Modifica el nombre del usuario
     * @param nombre
     */
    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    /**
     * Devuelve la imagen del usuario
     * @return
     */
    public String  getImagen() {
        return imagen;
    }

    /**
     * Modifica la imagen del usuario
     * @param imagen imagen del usuario
     */
    public void setImagen(String  imagen) {
        this.imagen = imagen;
    }

    /**
     * Devuelve la orientación o gustos sexuales
     * @return orientación
     */
    public int getOrientacion() {
        return orientacion;
    }

    /**
     * Modifica la orientación o gustos sexuales
     * @param orientacion
     */
    public void setOrientacion(int orientacion) {
        this.orientacion = orientacion;
    }

    /**
     * Devuelve la ocupación o profesión del usuario
     * @return ocupacion
     */
    public String getOcupacion() {
        return ocupacion;
    }

    /**
     * Modifica la ocupación o profesión del usuario
     * @param ocupacion
     */
    public void setOcupacion(String ocupacion) {
        this.ocupacion = ocupacion;
    }

    /**
     * Devuelve la lista de aficiones
     * @return
     */
    public String getAficiones() {
        return aficiones;
    }

    /**
     * Modifica la lista de aficiones
     * @param aficiones
     */
    public void setAficiones(String aficiones) {
        this.aficiones = aficiones;
    }

    /**
     * Devuelve la fecha de nacimiento del usuario
     * @return
     */
    public Date getFechaNacimiento() {
        return fechaNacimiento;
    }

    /**
     * Modifica la fecha de nacimiento del usuario
     * @param fechaNacimiento
     */
    public void setFechaNacimiento(Date fechaNacimiento) {
        this.fechaNacimiento = fechaNacimiento;
    }

    /**
     * Devuelve la edad del usuario
     * @return
     */
    public int getEdad() {
        // Computed lazily from fechaNacimiento against the current time and cached in edad. A
        // stored age of 0 counts as missing, so a user whose real age is 0 is recomputed on every
        // call. Once cached, the value is not refreshed as time passes, and setEdad overrides it.
        if (edad==0) {
            Date actual = Calendar.getInstance().getTime();
            edad= DateUtils.getDiffYears(fechaNacimiento,actual);
        }
        return edad;
    }

    /**
     * Modifica la edad del usuario
     * @param edad
     */
    public void setEdad(int edad) {
        this.edad = edad;
    }

    public boolean isActivo() {
        return activo;
    }

    public void setActivo(boolean activo) {
        this.activo = activo;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public int getNoLeidos() {
        return noLeidos;
    }

    public void setNoLeidos(int nuevosMensajes) {
        this.noLeidos = nuevosMensajes;
    }

    public String getDistancia() {
        return distancia;
    }

    public void setDistancia(String distancia) {
        this.distancia = distancia;
    }

    public int getPositivos() {
        return positivos;
    }

    public void setPositivos(int positivos) {
        this.positivos = positivos;
    }

    public int getNegativos() {
        return negativos;
    }

    public void setNegativos(int negativos) {
        this.negativos = negativos;
    }

    public Date getUltimoAcceso() {
        return ultimoAcceso;
    }

    public void setUltimoAcceso(Date ultimoAcceso) {
        this.ultimoAcceso = ultimoAcceso;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes strings first, then dates as epoch milliseconds, then ints, with booleans as single
     * bytes. The Parcel constructor reads back in this exact order, so a new field must be added
     * at the same position in both places.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.nombre);
        dest.writeString(this.imagen);
        dest.writeString(this.ocupacion);
        dest.writeString(aficiones);
        dest.writeString(email);
        dest.writeString(pass);
        dest.writeString(this.distancia);
        // A null birth date is encoded as -1 and decoded back to null.
        dest.writeLong(this.fechaNacimiento != null ? this.fechaNacimiento.getTime() : -1);
        dest.writeInt(this.sexo);
        dest.writeInt(this.edad);
        dest.writeInt(this.noLeidos);
        dest.writeInt(this.orientacion);
        dest.writeInt(this.idUsuario);
        dest.writeByte(activo?(byte)1:(byte)0);
        dest.writeInt(this.positivos);
        dest.writeInt(this.negativos);

        // Sin último acceso, la copia lleva la hora actual; el original no se toca.
        dest.writeLong(this.ultimoAcceso != null ? this.ultimoAcceso.getTime() : new Date().getTime());

        dest.writeByte(invisible?(byte)1:(byte)0);
    }

    /**
     * Used only by CREATOR; must mirror writeToParcel.
     */
    private Usuario(Parcel in) {
        this.nombre = in.readString();
        this.imagen = in.readString();
        this.ocupacion = in.readString();
        this.aficiones = in.readString();
        this.email = in.readString();
        this.pass = in.readString();
        this.distancia = in.readString();

        long tmpFechaNacimiento = in.readLong();
        this.fechaNacimiento = tmpFechaNacimiento == -1 ? null : new Date(tmpFechaNacimiento);
        this.sexo = in.readInt();
        // The cached age travels too, so getEdad on the copy reuses it instead of recomputing.
        this.edad = in.readInt();
        this.noLeidos = in.readInt();
        this.orientacion = in.readInt();
        this.idUsuario = in.readInt();
        // Any non-zero byte means true here, while invisible below accepts only exactly 1;
        // writeToParcel emits only 0 or 1, so both agree.
        this.activo = in.readByte()!=0;
        this.positivos = in.readInt();
        this.negativos = in.readInt();
        // After unparceling, ultimoAcceso is never null, because the writer substitutes the
        // current time for a missing value.
        Calendar fecha = Calendar.getInstance();
        fecha.setTimeInMillis(in.readLong());
        this.ultimoAcceso = fecha.getTime();

        this.invisible = in.readByte()==1;
    }

    /**
     * Android looks up this field to rebuild users from a Parcel, including the ones nested in
     * Amistad.
     */
    public static final Parcelable.Creator<Usuario> CREATOR = new Parcelable.Creator<Usuario>() {
        public Usuario createFromParcel(Parcel source) {
            return new Usuario(source);
        }

        public Usuario[] newArray(int size) {
            return new Usuario[size];
        }
    };

    /**
     * Two Usuario objects are equal when their ids match; for example, id 7 named A equals id 7
     * named B. Any other object, including null, falls back to Object identity and is therefore
     * unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Usuario) {
            Usuario u = (Usuario)o;
            return u.getIdUsuario()==this.idUsuario;
        } else {
            return super.equals(o);
        }
    }

    /**
     * Returns the id itself, matching equals, so HashSet entries and HashMap keys collapse users
     * that share an id.
     */
    @Override
    public int hashCode() {
        return idUsuario;
    }
}
