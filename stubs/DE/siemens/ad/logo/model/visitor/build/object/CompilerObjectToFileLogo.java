// Stand-in for the host editor's class: writes the protected container, an object stream that opens with a
// 113-byte data block (the password flag, the key and the IV) and then holds the plain program file enciphered.
package DE.siemens.ad.logo.model.visitor.build.object;

import DE.siemens.ad.pdraw.app.LogoComfort;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.security.SecureRandom;
import javax.crypto.Cipher;

public class CompilerObjectToFileLogo extends CompilerObjectToFile {

    public void compilerObjectToFile(File file, LogoComfort editor, Object options) throws IOException {
        byte[] header = new byte[AbstractCompilerFileToObjectTemplate.HEADER_LENGTH];
        new SecureRandom().nextBytes(header);
        header[0] = 0;
        byte[] body = AbstractCompilerFileToObjectTemplate.cipher(Cipher.ENCRYPT_MODE, header, toPlainBytes(editor));
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.write(header);
            out.writeObject(body);
        }
    }
}
