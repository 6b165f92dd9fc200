// Stand-in for the fingerprint SDK's sample factory.
package com.digitalpersona.onetouch;

public interface DPFPSampleFactory {
    DPFPSample createSample(byte[] datos);
}
