// Stand-in for Forge's ModLoadingContext: loads a mod's config file from config/ below the server's folder.
package net.minecraftforge.fml;

import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.toml.TomlParser;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

import java.nio.file.Path;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    // A missing file reads as empty, so every value keeps its default.
    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
        // Parses at once and ignores type; Forge registers now and loads later.
        spec.setConfig(new TomlParser().parse(Path.of("config", fileName), FileNotFoundAction.READ_NOTHING));
    }
}
