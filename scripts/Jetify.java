// Build helper (run by aapt.sh with ASM on the class path): SmartRefreshLayout 2.x is published against the old
// Android support library, so its classes name android.support.* types. This rewrites, in place, every class file
// under the given folder to the androidx names, as Android's Jetifier would.
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Jetify rewrites class files in place. It uses a first-match prefix table, so the order of
 * entries matters.
 */
public class Jetify {
    /**
     * Maps internal-name prefixes (slash form) to their replacements. The insertion order matters
     * because map() returns on the first key that matches.
     */
    private static final Map<String, String> PREFIXES = new LinkedHashMap<>();

    static {
        PREFIXES.put("android/support/annotation/", "androidx/annotation/");
        // Keys without a trailing slash also match nested classes, so AppBarLayout$Behavior
        // becomes com/google/android/material/appbar/AppBarLayout$Behavior.
        PREFIXES.put("android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout");
        PREFIXES.put("android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout");
        PREFIXES.put("android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat");
        PREFIXES.put("android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager");
        // This entry and the ViewPager entry come before the broader android/support/v4/view/ key.
        // So android/support/v4/view/animation/FastOutSlowInInterpolator becomes
        // androidx/interpolator/view/animation/FastOutSlowInInterpolator, not
        // androidx/core/view/animation/FastOutSlowInInterpolator.
        PREFIXES.put("android/support/v4/view/animation/", "androidx/interpolator/view/animation/");
        PREFIXES.put("android/support/v4/view/", "androidx/core/view/");
        PREFIXES.put("android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView");
        PREFIXES.put("android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView");
    }

    public static void main(String[] args) throws IOException {
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                for (Map.Entry<String, String> e : PREFIXES.entrySet()) {
                    if (name.startsWith(e.getKey())) {
                        return e.getValue() + name.substring(e.getKey().length());
                    }
                }
                return name;
            }
        };
        List<Path> files;
        // args[0] is the root folder. The walk is collected into a list and closed before any file
        // is rewritten.
        try (Stream<Path> walk = Files.walk(Paths.get(args[0]))) {
            files = walk.filter(p -> p.toString().endsWith(".class")).collect(Collectors.toList());
        }
        for (Path file : files) {
            ClassReader reader = new ClassReader(Files.readAllBytes(file));
            // Flags 0 are used here and in accept, so existing stack map frames and max
            // stack/locals are carried through, remapped, rather than recomputed.
            ClassWriter writer = new ClassWriter(0);
            reader.accept(new ClassRemapper(writer, remapper), 0);
            // Overwrites the original class file with the remapped bytes.
            Files.write(file, writer.toByteArray());
        }
    }
}
