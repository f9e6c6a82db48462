// Stand-in for the host editor's class: the writer and the reader of program files.
package DE.siemens.ad.logo.model.visitor.build.object;

import DE.siemens.ad.logo.model.Hardware;

public class CompilerObjectFactory {

    public static CompilerObjectToFile getCompilerObjectToFile(Hardware hardware) {
        return new CompilerObjectToFile();
    }

    public static CompilerFileToObject getCompilerFileToObject(String path) {
        return new CompilerFileToObjectLogo();
    }
}
