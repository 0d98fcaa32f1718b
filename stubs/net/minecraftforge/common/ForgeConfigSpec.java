// Stand-in for Forge's ForgeConfigSpec: typed config values with defaults, read from the loaded file.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.Config;

import java.util.function.Function;

public class ForgeConfigSpec {
    private Config config = Config.inMemory();

    public void setConfig(Config config) {
        this.config = config;
    }

    public static class Builder {
        private final ForgeConfigSpec spec = new ForgeConfigSpec();
        // The dotted path of the pushed sections, as night-config reads it.
        private String path = "";

        public Builder push(String name) {
            path += name + ".";
            return this;
        }

        public Builder pop() {
            path = path.substring(0, path.lastIndexOf('.', path.length() - 2) + 1);
            return this;
        }

        // Comments only matter when a file is written, which this stand-in never does.
        public Builder comment(String comment) {
            return this;
        }

        public BooleanValue define(String key, boolean defaultValue) {
            return new BooleanValue(spec, path + key, defaultValue);
        }

        public IntValue defineInRange(String key, int defaultValue, int min, int max) {
            return new IntValue(spec, path + key, defaultValue, min, max);
        }

        public ForgeConfigSpec build() {
            return spec;
        }
    }

    public static class ConfigValue<T> {
        private final ForgeConfigSpec spec;
        private final String path;
        private final T defaultValue;
        // Gives the stored value, or null when it is missing, of the wrong type or out of range.
        private final Function<Object, T> check;

        ConfigValue(ForgeConfigSpec spec, String path, T defaultValue, Function<Object, T> check) {
            this.spec = spec;
            this.path = path;
            this.defaultValue = defaultValue;
            this.check = check;
        }

        public T get() {
            T value = check.apply(spec.config.get(path));
            return value != null ? value : defaultValue;
        }

        public void set(T value) {
            spec.config.set(path, value);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(ForgeConfigSpec spec, String path, boolean defaultValue) {
            super(spec, path, defaultValue, value -> value instanceof Boolean b ? b : null);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(ForgeConfigSpec spec, String path, int defaultValue, int min, int max) {
            super(spec, path, defaultValue, value -> value instanceof Number n
                && n.longValue() >= min && n.longValue() <= max ? n.intValue() : null);
        }
    }
}
