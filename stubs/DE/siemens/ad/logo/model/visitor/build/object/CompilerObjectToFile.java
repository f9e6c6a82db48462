// Stand-in for the host editor's class: writes a drawing as a plain program file, an object stream of the version,
// the zoom, the figures and then the drawing.
package DE.siemens.ad.logo.model.visitor.build.object;

import CH.ifa.draw.framework.FigureEnumeration;
import DE.siemens.ad.pdraw.app.LogoComfort;
import DE.siemens.ad.pdraw.standard.LogoDrawing;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class CompilerObjectToFile {

    private static final int MAJOR = 8;

    private static final int MINOR = 4;

    private static final int ZOOM = 100;

    public void compilerObjectToFile(File file, LogoComfort editor, Object options) throws IOException {
        Files.write(file.toPath(), toPlainBytes(editor));
    }

    protected byte[] toPlainBytes(LogoComfort editor) throws IOException {
        LogoDrawing drawing = (LogoDrawing) editor.drawing();
        List figures = new ArrayList();
        for (FigureEnumeration fe = drawing.figures(); fe.hasMoreElements(); ) {
            figures.add(fe.nextFigure());
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeInt(MAJOR);
            out.writeInt(MINOR);
            out.writeInt(ZOOM);
            out.writeInt(figures.size());
            for (Object figure : figures) {
                out.writeObject(figure);
            }
            out.writeObject(drawing);
        }
        return bytes.toByteArray();
    }
}
