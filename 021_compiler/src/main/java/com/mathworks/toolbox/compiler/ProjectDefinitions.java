/*
 * Builds, once per process, the catalogue of build targets that the deployment tool offers and
 * answers lookups on it. The constructor fills the static tree sProjects with one category, four
 * products and the targets under each product. It also registers every target with
 * Target.addTarget and attaches the model categories each target accepts. The first call to
 * initialize runs that constructor. getAllTargets reads sProjects afterwards, so initialize must
 * come first.
 */
package com.mathworks.toolbox.compiler;

import com.mathworks.util.PlatformInfo;

import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * Target info
 */

public class ProjectDefinitions {
    
    /**
     * establish projects.
     */
    static public Projects sProjects;
    /**
     * Holds the single instance; the tree lives in the static sProjects rather than in instance
     * fields.
     */
    private static ProjectDefinitions sInstance;
    
    /**
     * Returns an instance of ProjectDefinitions
     * @return the shared instance, created on first call
     */
    public static ProjectDefinitions initialize() {
        // Lazy creation means only the first call builds the tree and registers targets with
        // Target; later calls return the same object without rebuilding or registering again.
        if (sInstance == null) {
            sInstance = new ProjectDefinitions();
        }
        return sInstance;
    }
    
    /**
     * Default Constructor
     */
    private ProjectDefinitions() {
        // sProjects is assigned only here, so it stays null until initialize has run;
        // getAllTargets dereferences it directly and would throw NullPointerException before that.
        sProjects = new Projects(Utils.sRes.getString("ProjectDefn.all"));
        ProductCategory all = new ProductCategory("Deployment Projects", null);
        sProjects.add(all);
        
        Product mcc = new Product("MATLAB Compiler", "Compiler", null);
        all.add(mcc);
        // Each target follows the same steps: build it with key-based strings and an icon from the
        // classpath, add it to its product, register it with Target, then attach its model
        // categories.
        Target target = new Target(Utils.sRes.getString("ProjectDefn.main"),
                new ImageIcon(Target.class.getResource("/com/mathworks/toolbox/compiler/images/compiler_standalone48.gif")),
                "main",
                0, "exe", Utils.sRes.getString("ProjectDefn.main.label"),
                Utils.sRes.getString("ProjectDefn.main.rename.label"));
        
        mcc.add(target);
        Target.addTarget(target);
        target.add(Category.getModelCategory("Main function"));
        target.add(Category.getModelCategory("Other files"));
        target.add(Category.getModelCategory("C/C++ files"));
        
        // add WinMain target if platform is windows
        if (PlatformInfo.isWindows()) {
            // This block runs only on Windows; elsewhere the first product ends up with three
            // targets instead of four.
            target = new Target(Utils.sRes.getString("ProjectDefn.wmain"),
                    new ImageIcon(Target.class.getResource("/com/mathworks/toolbox/compiler/images/compiler_standalone48.gif")),
                    "WinMain",
                    0, "exe", Utils.sRes.getString("ProjectDefn.main.label"),
                    Utils.sRes.getString("ProjectDefn.main.rename.label"));
            
            mcc.add(target);
            Target.addTarget(target);
            target.add(Category.getModelCategory("Main function"));
            target.add(Category.getModelCategory("Other files"));
            target.add(Category.getModelCategory("C/C++ files"));
        }
        
        target = new Target(Utils.sRes.getString("ProjectDefn.clib"),
                new ImageIcon(Target.class.getResource("/com/mathworks/toolbox/compiler/images/compiler_c48.gif")),
                "lib",
                0, "lib", Utils.sRes.getString("ProjectDefn.clib.label"),
                Utils.sRes.getString("ProjectDefn.clib.rename.label"));
        
        mcc.add(target);
        Target.addTarget(target);
        target.add(Category.getModelCategory("Exported functions"));
        target.add(Category.getModelCategory("Other files"));
        target.add(Category.getModelCategory("C/C++ files"));
        
        target = new Target(Utils.sRes.getString("ProjectDefn.cpplib"),
                new ImageIcon(Target.class.getResource("/com/mathworks/toolbox/compiler/images/compiler_c++48.gif")),
                "cpplib",
                0, "lib", Utils.sRes.getString("ProjectDefn.cpplib.label"),
                Utils.sRes.getString("ProjectDefn.cpplib.rename.label"));
        
        mcc.add(target);
        Target.addTarget(target);
        target.add(Category.getModelCategory("Exported functions"));
        target.add(Category.getModelCategory("Other files"));
        target.add(Category.getModelCategory("C/C++ files"));
        
        // mlib target
        target = new Target(Utils.sRes.getString("ProjectDefn.mlib"),
                new ImageIcon(Target.class.getResource("/com/mathworks/toolbox/compiler/images/clib.gif")),
                "mlib",
                0, "mlib", Utils.sRes.getString("ProjectDefn.mlib.label"),
                Utils.sRes.getString("ProjectDefn.mlib.rename.label"));
        // This target is registered with Target and given categories but is never added to a
        // product, so getAllTargets cannot return it.
        Target.addTarget(target);
        target.add(Category.getModelCategory("Exported functions"));
        target.add(Category.getModelCategory("Other files"));
        target.add(Category.getModelCategory("C/C++ files"));
        
        Product meb = new Product("MATLAB Builder EX", "MATLAB_Excel_Builder", null);
        all.add(meb);
        target = new Target(Utils.sRes.getString("ProjectDefn.excel"),
                new ImageIcon(Target.class.getResource("/com/mathworks/toolbox/compiler/images/compiler_excel48.gif")),
                "excel",
                1, "lib", Utils.sRes.getString("ProjectDefn.excel.label"),
                Utils.sRes.getString("ProjectDefn.excel.rename.label"));
        // The builder targets below call setAdditionalProperty after joining their product but
        // before Target.addTarget, unlike the first product's targets, which set none.
        meb.add(target);
        
        target.setAdditionalProperty(0, "1.0");
        Target.addTarget(target);
        
        target.add(Category.getModelCategory("class"));
        target.add(Category.getModelCategory("Other files"));
        target.add(Category.getModelCategory("C/C++ files"));
        
        Product mbdn = new Product("MATLAB Builder NE", "MATLAB_Builder_for_dot_Net", null);
        all.add(mbdn);
        target = new Target(Utils.sRes.getString("ProjectDefn.dotnet"),
                new ImageIcon(Target.class.getResource("/com/mathworks/toolbox/compiler/images/compiler_net48.gif")),
                "dotnet",
                3, "lib", Utils.sRes.getString("ProjectDefn.dotnet.label"),
                Utils.sRes.getString("ProjectDefn.dotnet.rename.label"));
        mbdn.add(target);
        
        target.setAdditionalProperty(0, "0.0");
        target.setAdditionalProperty(1, "private");
        target.setAdditionalProperty(2, "");
        // This is the only target given a property panel name, and, like the last target, it
        // receives no "C/C++ files" category.
        target.setPropPanel("DotNetProperties");
        Target.addTarget(target);
        
        target.add(Category.getModelCategory("class"));
        target.add(Category.getModelCategory("Other files"));
        
        target = new Target(Utils.sRes.getString("ProjectDefn.com"),
                new ImageIcon(Target.class.getResource("/com/mathworks/toolbox/compiler/images/compiler_com48.gif")),
                "com",
                1, "lib", Utils.sRes.getString("ProjectDefn.com.label"),
                Utils.sRes.getString("ProjectDefn.com.rename.label"));
        mbdn.add(target);
        
        target.setAdditionalProperty(0, "1.0");
        Target.addTarget(target);
        
        target.add(Category.getModelCategory("class"));
        target.add(Category.getModelCategory("Other files"));
        target.add(Category.getModelCategory("C/C++ files"));
        
        Product mbj = new Product("MATLAB Builder JA", "MATLAB_Builder_for_Java", null);
        all.add(mbj);
        target = new Target(Utils.sRes.getString("ProjectDefn.java"),
                new ImageIcon(Target.class.getResource("/com/mathworks/toolbox/compiler/images/compiler_java48.gif")),
                "java",
                1, "lib", Utils.sRes.getString("ProjectDefn.java.label"),
                Utils.sRes.getString("ProjectDefn.java.rename.label"));
        mbj.add(target);
        Target.addTarget(target);
        
        target.add(Category.getModelCategory("class"));
        target.add(Category.getModelCategory("Other files"));
    }
    
    /**
     * Collects targets by walking sProjects from category to product to target and copying matches
     * into a new Vector, so the caller may change the result without touching the tree. If the
     * category built above matches and prod is null, the result on Windows holds eight targets:
     * four, then one, then two, then one. Elsewhere it holds seven.
     */
    public static Vector<Target> getAllTargets(String cat, String prod) {
        Vector<Target> v = new Vector<>();
        
        for (int i = 0; i < sProjects.getChildren().size(); i++) {
            // find the category
            if (sProjects.getProductCategory(i).getName().compareToIgnoreCase(cat) == 0) {
                ProductCategory c = sProjects.getProductCategory(i);
                
                for (int j = 0; j < c.getAllProducts().size(); j++) {
                    // if product is not provided, return all targets.
                    if (prod != null) {
                        // find the product
                        if (c.getProduct(j).getName().compareToIgnoreCase(prod) != 0) {
                            // Products whose name differs from prod, ignoring case, are skipped;
                            // if none match, the category adds nothing.
                            continue;
                        }
                    }
                    // add all targets
                    for (int k = 0; k < c.getProduct(j).getNumOfTargets(); k++) {
                        // Targets are appended in product order, then in the order each product
                        // holds them, so the result follows the build order above.
                        v.add(c.getProduct(j).getTarget(k));
                    }
                }
            }
        }
        return v;
    }
    
    /**
     * Package-private shorthand that returns all targets of the named category regardless of
     * product.
     */
    static Vector<Target> getAllTargets(String cat) {
        return getAllTargets(cat, null);
    }
}
