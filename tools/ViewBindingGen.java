// Build step (run by exec-maven-plugin with `java ViewBindingGen.java <res/layout> <out dir>`):
// writes the view-binding class that Android's build would make for each layout, in package
// `databinding`. Class name from the layout file name (activity_main -> ActivityMainBinding), a
// field per view id (an <include> with an id becomes its layout's binding), inflate(inflater),
// inflate(inflater, parent, attach), bind(view) and getRoot().
import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Turns each layout XML in the input folder into a Java view-binding source file. main parses each
 * file, names the class from the file name and takes the root element's type. collect walks the
 * element tree in document order and gathers one field per id. main then writes the class text
 * using that map, so the ordered map is the only state passed between the steps.
 */
public class ViewBindingGen {
    /**
     * Bare tag names in this set resolve to android.view; any other bare name except WebView falls
     * through to android.widget.
     */
    static final Set<String> VIEW_PKG = Set.of("View", "ViewGroup", "ViewStub", "SurfaceView", "TextureView");

    /**
     * Splits on underscores, skips empty parts so doubled or leading underscores vanish, and
     * upper-cases each part's first letter; with upper false the first kept part stays as written,
     * so "btn_ok" gives "btnOk" and "activity_main" with upper true gives "ActivityMain".
     */
    static String camel(String s, boolean upper) {
        StringBuilder b = new StringBuilder();
        for (String part : s.split("_")) {
            if (part.isEmpty()) continue;
            boolean first = b.length() == 0 && !upper;
            b.append(first ? part : Character.toUpperCase(part.charAt(0)) + part.substring(1));
        }
        return b.toString();
    }

    static String viewType(Element e) {
        String tag = e.getTagName();
        // A generic <view> element carries its real class in the class attribute.
        if (tag.equals("view")) tag = e.getAttribute("class");
        // A dotted name is already fully qualified and is used unchanged.
        if (tag.contains(".")) return tag;
        if (VIEW_PKG.contains(tag)) return "android.view." + tag;
        if (tag.equals("WebView")) return "android.webkit.WebView";
        return "android.widget." + tag;
    }

    static void collect(Element e, Map<String, String[]> fields) {
        // getAttribute gives an empty string when the id is absent, which matches neither prefix,
        // so such elements add no field but their children are still walked.
        String id = e.getAttribute("android:id");
        if (id.startsWith("@+id/") || id.startsWith("@id/")) {
            String name = id.substring(id.indexOf('/') + 1);
            String field = camel(name, false);
            // The first element with a given field name wins in document order; later ones are
            // dropped, including different ids that camel-case alike, such as "a_b" and "aB".
            if (!fields.containsKey(field)) {
                if (e.getTagName().equals("include")) {
                    String layout = e.getAttribute("layout");
                    // layout="@layout/toolbar_main" yields ToolbarMainBinding; the "include" tag
                    // makes the constructor call bind() instead of casting.
                    String cls = camel(layout.substring(layout.indexOf('/') + 1), true) + "Binding";
                    fields.put(field, new String[]{cls, name, "include"});
                } else {
                    fields.put(field, new String[]{viewType(e), name, "view"});
                }
            }
        }
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            // The test is on the parent e, so the children of an include element are never walked.
            if (n instanceof Element && !((Element) e).getTagName().equals("include")) collect((Element) n, fields);
        }
    }

    public static void main(String[] args) throws Exception {
        File in = new File(args[0]);
        File out = new File(args[1], "databinding");
        out.mkdirs();
        // listFiles gives null when the input is not a readable directory, and then nothing is
        // written.
        File[] files = in.listFiles((d, n) -> n.endsWith(".xml"));
        if (files == null) return;
        for (File f : files) {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).getDocumentElement();
            // The bare layout name serves both as the R.layout reference and as the source of the
            // class name.
            String layout = f.getName().replace(".xml", "");
            String cls = camel(layout, true) + "Binding";
            String rootType = viewType(root);
            // Insertion order keeps field declarations and assignments in layout order.
            Map<String, String[]> fields = new LinkedHashMap<>();
            collect(root, fields);
            StringBuilder s = new StringBuilder();
            s.append("package databinding;\n\nimport android.view.LayoutInflater;\nimport android.view.View;\n")
             .append("import android.view.ViewGroup;\nimport androidx.viewbinding.ViewBinding;\nimport com.cylenor.xingmengkeji.R;\n\n")
             .append("/** Generated from res/layout/").append(f.getName()).append(" by tools/ViewBindingGen.java. */\n")
             .append("public final class ").append(cls).append(" implements ViewBinding {\n")
             .append("    private final ").append(rootType).append(" rootView;\n");
            for (Map.Entry<String, String[]> e : fields.entrySet())
                s.append("    public final ").append(e.getValue()[0]).append(' ').append(e.getKey()).append(";\n");
            s.append("\n    private ").append(cls).append("(View rootView) {\n")
             .append("        this.rootView = (").append(rootType).append(") rootView;\n");
            for (Map.Entry<String, String[]> e : fields.entrySet()) {
                String[] v = e.getValue();
                // v[1] is the id as written, so R.id uses the snake-case name while the field uses
                // the camel-case one.
                String find = "rootView.findViewById(R.id." + v[1] + ")";
                s.append("        this.").append(e.getKey()).append(" = ")
                 .append(v[2].equals("include") ? v[0] + ".bind(" + find + ")" : "(" + v[0] + ") " + find)
                 .append(";\n");
            }
            s.append("    }\n\n    @Override\n    public ").append(rootType).append(" getRoot() {\n        return rootView;\n    }\n\n")
             .append("    public static ").append(cls).append(" inflate(LayoutInflater inflater) {\n")
             .append("        return inflate(inflater, null, false);\n    }\n\n")
             .append("    public static ").append(cls).append(" inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {\n")
             .append("        View root = inflater.inflate(R.layout.").append(layout).append(", parent, false);\n")
             .append("        if (attachToParent) parent.addView(root);\n        return bind(root);\n    }\n\n")
             .append("    public static ").append(cls).append(" bind(View rootView) {\n")
             .append("        return new ").append(cls).append("(rootView);\n    }\n}\n");
            // One file per layout, replacing any earlier output of the same class name.
            Files.writeString(new File(out, cls + ".java").toPath(), s.toString());
        }
    }
}
