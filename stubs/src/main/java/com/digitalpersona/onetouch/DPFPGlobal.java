// Stand-in for the fingerprint SDK's entry point.
package com.digitalpersona.onetouch;

public class DPFPGlobal {
    public static DPFPSampleFactory getSampleFactory() {
        return DPFPSample::new;
    }
}
