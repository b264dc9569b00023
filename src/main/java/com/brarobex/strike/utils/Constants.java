package com.brarobex.strike.utils;

public class Constants {
    /**
     * The backend's address. It points at the backend stand-in on this machine (stubs/backend).
     */
    public static final String base_url = "http://localhost:8000/";
}
