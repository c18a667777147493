// Stand-in for Forge's config spec: checked values with defaults, loaded from a TOML file through night-config.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.FileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public final class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;

    private ForgeConfigSpec(List<ConfigValue<?>> values) { this.values = values; }

    // The host's part: a missing or invalid value takes its default, and the file is written back with it.
    public void load(Path file) {
        file.toAbsolutePath().getParent().toFile().mkdirs();
        try (FileConfig config = FileConfig.builder(file, TomlFormat.instance()).preserveInsertionOrder().build()) {
            config.load();
            // Unlike Forge, keys the spec does not define stay in the file, and the file is saved
            // even when nothing was corrected.
            values.forEach(value -> value.correct(config));
            config.save();
        }
    }

    public static final class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();

        public Builder push(String name) { path.add(name); return this; }
        public Builder pop() { path.remove(path.size() - 1); return this; }
        public ForgeConfigSpec build() { return new ForgeConfigSpec(values); }

        public BooleanValue define(String name, boolean defaultValue) { return add(new BooleanValue(), name, defaultValue, Boolean.class::isInstance); }
        public <T> ConfigValue<T> define(String name, T defaultValue) { return define(name, defaultValue, defaultValue.getClass()::isInstance); }
        public <T> ConfigValue<T> define(String name, T defaultValue, Predicate<Object> check) { return add(new ConfigValue<>(), name, defaultValue, check); }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(), name, defaultValue, o -> o instanceof Integer i && i >= min && i <= max);
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String name, List<? extends T> defaultValue, Predicate<Object> elementCheck) {
            return define(name, defaultValue, o -> o instanceof List<?> list && list.stream().allMatch(elementCheck));
        }

        private <T, V extends ConfigValue<T>> V add(V value, String name, T defaultValue, Predicate<Object> check) {
            value.path = new ArrayList<>(path);
            value.path.add(name);
            value.defaultValue = value.value = defaultValue;
            value.check = check;
            values.add(value);
            return value;
        }
    }

    public static class ConfigValue<T> {
        List<String> path;
        T defaultValue;
        T value;
        Predicate<Object> check;

        public T get() { return value; }

        @SuppressWarnings("unchecked")
        private void correct(Config config) {
            Object stored = config.get(path);
            if (!check.test(stored)) config.set(path, stored = defaultValue);
            value = (T) stored;
        }
    }

    public static final class BooleanValue extends ConfigValue<Boolean> { }
    public static final class IntValue extends ConfigValue<Integer> { }
}
