/*
 * The private half of the project's RSA key pair (made for the project with openssl; the public
 * half, X.509 DER, is the app's res/raw/rsa_public_key). The app encrypts the transaction password,
 * the encash pin block, the identity and the bank card fields with RSA/ECB/PKCS1Padding and sends
 * them Base64; the stand-in decrypts them here.
 */
package com.torravex.standin;

import com.torravex.standin.StandInServer.ApiError;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

final class Rsa {

    /** PKCS#8 DER, Base64. */
    private static final String PRIVATE_KEY =
            "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQCqELsgt2N9gMJr0GzhNVh84BWpqCFStr0Kagh/nUXqfN6F"
            + "o0M3rcDa+inw6HpTRYGgbftF/cUU8czfzSX71b5VB0Bz0CyJnN+Gn0pnDyVF70BhZQxwpzLG5rI7LAJruVIiWWT5jtul3up8"
            + "kZ9S2C/R4ZF13Xu98BBx0Q/WEIcwAoFBlPIrYfDuOelbybCXXkkeqSVQx7abD94xFgxma2fZ71bxFIZ8VtwxipzBxwT/EK99"
            + "Jtnd/IITZSIJthnoZMbypbRA3saqFHJ86M5aSq3/u7jB2Cq37mw+6p0hqHl1cT2TEVdrg4jsawnz+U5hvOtH+B5yDGR4VQJk"
            + "d8zobab5AgMBAAECggEAAI/cl2CGlLl/dkNyjOSMjr8yObedxjhIxr/ExXq2ECsXhX/wWD8FPMx5HgGWLxGcdtahfiKvkPGm"
            + "x4LlAEQ9hESWiwXHsj+n9Ju4UT+/ARun12xuJR9jI7a0rNSdmrnvP6I4Zlg9LhkMF3057tDEAVVzsAn9LIqWviVNnkyN2+xO"
            + "sPo5lHTWOeRrPUNKjdAUDZMRFuClRf8cOYvqe0CPOHaAx0XQ8u5rzBKzYXwq8dXlUzAL4crP6L3Yz4PFh5ztTSHdiA+WxXMR"
            + "C5T7qsgpbJT0sII8fNaOQceMJqhxtL8wjOzuAP/WYCj7swrHzEfouPXmSZAXDIpKyO4xdohrjwKBgQDoVa2y46AC9gKE3iQ4"
            + "EoJwxG2cI7CuNR+J5NifO7JUh1Yozvp+bCnbL4hMSSFJyP+R4FdeCXbMXzc6aaWMpfQMDX+ZXBULoiuaZes5/VxqJ2SOkXlz"
            + "L9Zm4JAyf7W/90DAbXY1pBbPKcVDGLUT6v2QYafD6gDhU79K+v0uJbjy/wKBgQC7Y1Pdk0TKcY+DmjCfO3rlPqiejhgkC4Eo"
            + "Bq0AAPy7eJ00y7HP1AGWESusfgxzaRY+21ZNiRazEUO/SJgqaQPVE0NuCuz5vhRGr7rF6GFq/AQGjvVWi0asEcfqO7iCVUBO"
            + "APvEcKgMndIiMrK816410RmUFTXvx4YRncvuLrr+BwKBgH5NDWdBPNw/NnFafaAJ1+VLszZ9ZG/fqyyAPo6ZmkE/bUQz+JK/"
            + "ZCWmelbWLoV5Ag4gQf558J37aP+VLQz/rmLa97G8ECjJ2SBPJYfZxuJiVdT3GmnW6Jv2mg0Jxhj8ZbP2DZvtfwTRdU4bYVzZ"
            + "k0xo+hWT4TSdHVG6jeYHVbqrAoGAcjsPseAHrF1jvjbtcvQga8Uxp045uydkOZEwPvNbHbFeLAQMRgQYX3HiLMm+L1CdZf3x"
            + "c1yhgNGCegX39MqFsouGrHtukKPl2l1fvyt0z3IHxjO5rWND1rsUIl77kEAF7kc9Mzf1yZMfuQcs3F+ibF4meJYhhiUcPnry"
            + "CSVlilsCgYEAmzMvTdTEodRFjVw6ssSNU69CyGfvwQtAGnoHLPRe1y2iYrWahb9smnuy1Ia7wonFvhNrcOWzzjaI/dMMq9Wf"
            + "DbjWYGHRLD5XtzLou+s3MCTpHF8tG0PUFV2Y2p3TUMWjc5btjvEyENl+vplw5XRqfcH4bp4Rxi4OD7g00as8m1g=";

    private Rsa() {
    }

    /** The plain text of a Base64 RSA field; anything that does not decrypt answers 400. */
    static String decrypt(String base64, String field) {
        if (base64 == null || base64.isEmpty()) throw new ApiError(400, field + "不能为空");
        try {
            PrivateKey key = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandInServer.UTF8);
        } catch (Exception e) {
            throw new ApiError(400, field + "解密失败");
        }
    }
}
