// Stand-in for the fingerprint SDK's sample: holds the sample's bytes.
package com.digitalpersona.onetouch;

public class DPFPSample {
    private final byte[] datos;

    DPFPSample(byte[] datos) {
        this.datos = datos;
    }

    public byte[] serializar() {
        return datos;
    }
}
