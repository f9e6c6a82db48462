// Stand-in for the host editor's class: reads the protected container that CompilerObjectToFileLogo writes.
package DE.siemens.ad.logo.model.visitor.build.object;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class AbstractCompilerFileToObjectTemplate implements CompilerFileToObject {

    // the opening block: byte 0 the password flag, bytes 1-16 the key, bytes 17-32 the IV
    static final int HEADER_LENGTH = 113;

    public boolean isHasPassword(String path) throws IOException {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(path))) {
            return in.readByte() != 0;
        }
    }

    // The plain program file inside the container; the second argument is the host's, of no use here
    private byte[] decrypt(String path, boolean unused) throws IOException, ClassNotFoundException {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(path))) {
            byte[] header = new byte[HEADER_LENGTH];
            in.readFully(header);
            return cipher(Cipher.DECRYPT_MODE, header, (byte[]) in.readObject());
        }
    }

    static byte[] cipher(int mode, byte[] header, byte[] data) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(mode, new SecretKeySpec(header, 1, 16, "AES"), new IvParameterSpec(header, 17, 16));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
