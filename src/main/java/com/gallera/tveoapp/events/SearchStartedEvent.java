/*
 * Mutable holder of search criteria, filled through setters. Every field starts at the Java
 * default of 0 or false until set. An event nobody filled in therefore asks for distance index 0,
 * both age bounds 0, sexo 0 and bluetooth false. Each setter stores its value as given, with no
 * check against the other fields.
 */
package com.gallera.tveoapp.events;

/**
 * Criterios de una búsqueda de usuarios. La distancia es un índice de R.array.distances (0 =
 * Bluetooth).
 */
public class SearchStartedEvent {
    private int distancia;
    private boolean bluetooth;
    private int edadMinima;
    private int edadMaxima;
    private int sexo;

    public int getDistancia() {
        return distancia;
    }

    public void setDistancia(int distancia) {
        this.distancia = distancia;
    }

    public boolean isBluetooth() {
        return bluetooth;
    }

    public void setBluetooth(boolean bluetooth) {
        this.bluetooth = bluetooth;
    }

    public int getEdadMinima() {
        return edadMinima;
    }

    public void setEdadMinima(int edadMinima) {
        this.edadMinima = edadMinima;
    }

    public int getEdadMaxima() {
        return edadMaxima;
    }

    public void setEdadMaxima(int edadMaxima) {
        this.edadMaxima = edadMaxima;
    }

    public int getSexo() {
        return sexo;
    }

    public void setSexo(int sexo) {
        this.sexo = sexo;
    }
}
