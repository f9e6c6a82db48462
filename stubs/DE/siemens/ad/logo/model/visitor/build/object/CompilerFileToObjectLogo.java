// Stand-in for the host editor's reader of the protected container.
package DE.siemens.ad.logo.model.visitor.build.object;

public class CompilerFileToObjectLogo extends AbstractCompilerFileToObjectTemplate {
}
