// Stand-in for the host editor's interface: a reader of program files.
package DE.siemens.ad.logo.model.visitor.build.object;

public interface CompilerFileToObject {
}
