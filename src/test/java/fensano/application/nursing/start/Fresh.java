package fensano.application.nursing.start;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import fensano.application.nursing.AppStart;

/**
 * A fresh install for each test. Robolectric keeps the app's classes, and so their static
 * fields, from one test to the next: the singletons (and the database they opened) would carry
 * one test's data into the next. This empties every singleton field of the app's own classes and
 * points other static fields that held one of their objects at the new singleton's object.
 */
public final class Fresh {
    private Fresh() {
    }

    public static AppStart device() {
        try {
            reset();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return new AppStart();
    }

    private static void reset() throws Exception {
        List<Field> singletons = new ArrayList<>();
        List<Field> holders = new ArrayList<>();
        Path root = Paths.get("target/classes");
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                String name = root.relativize(file).toString().replace('/', '.');
                if (!name.endsWith(".class") || !ownSource(name)) {
                    continue;
                }
                Class<?> type = Class.forName(name.substring(0, name.length() - 6), false, Fresh.class.getClassLoader());
                for (Field field : type.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && ownSource(field.getType().getName())) {
                        field.setAccessible(true);
                        (field.getType() == type ? singletons : holders).add(field);
                    }
                }
            }
        }
        // Where each object a singleton held came from: the singleton's class and its field.
        Map<Object, Object[]> origin = new IdentityHashMap<>();
        for (Field singleton : singletons) {
            Object old = singleton.get(null);
            if (old != null) {
                origin.put(old, new Object[]{singleton, null});
                for (Field part : old.getClass().getDeclaredFields()) {
                    if (!Modifier.isStatic(part.getModifiers()) && !part.getType().isPrimitive()) {
                        part.setAccessible(true);
                        if (part.get(old) != null) {
                            origin.putIfAbsent(part.get(old), new Object[]{singleton, part});
                        }
                    }
                }
            }
            singleton.set(null, null);
        }
        for (Field holder : holders) {
            Object[] from = holder.get(null) == null ? null : origin.get(holder.get(null));
            if (from != null) {
                Object renewed = ((Field) from[0]).getDeclaringClass().getMethod("getInstance").invoke(null);
                holder.set(null, from[1] == null ? renewed : ((Field) from[1]).get(renewed));
            }
        }
    }

    /** Whether the class (or the class it is nested in) is one of the app's own sources. */
    private static boolean ownSource(String className) {
        String outer = className.replaceAll("\\.class$", "").replaceAll("\\$.*", "");
        return !outer.endsWith(".R") && Files.exists(Paths.get("src/main/java", outer.replace('.', '/') + ".java"));
    }
}
