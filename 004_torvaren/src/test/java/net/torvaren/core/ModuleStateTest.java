/*
 * Checks ModuleState.compute against configs written to a temporary config.yml. The second
 * argument tells which plugin names count as installed. The tests check both which modules end up
 * stopped and the one reason kept for each.
 */
package net.torvaren.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import net.torvaren.shared.config.ConfigLoader;
import net.torvaren.shared.config.CoreConfig;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModuleStateTest {
    @TempDir
    Path folder;

    private CoreConfig config(String yaml) throws Exception {
        Path file = folder.resolve("config.yml");
        Files.writeString(file, yaml);
        return ConfigLoader.load(file, CoreModules.ALL);
    }

    @Test
    void eachStoppedModuleKeepsTheFirstFailingRuleAsItsReason() throws Exception {
        CoreConfig config = config("modules:\n  chat: false\n  staff-mode: false\nsystems:\n  economy: false\n");
        // The predicate reports only TAB and EssentialsChat as installed.
        ModuleState state = ModuleState.compute(config, name -> name.equals("TAB") || name.equals("EssentialsChat"));
        Map<String, String> reasons = state.disabledReasons();
        assertEquals("it is switched off in config.yml", reasons.get("chat"));
        assertEquals("the economy system is disabled", reasons.get("economy-commands"));
        assertEquals("the economy system is disabled", reasons.get("vault"));
        assertEquals("TAB is installed (set compatibility.auto-detect to false to keep it)", reasons.get("tablist"));
        assertEquals("it is switched off in config.yml", reasons.get("staff-mode"));
        // Exactly five reasons means EssentialsChat adds no entry of its own, and every module not
        // named here stays enabled.
        assertEquals(5, reasons.size());
        assertTrue(state.enabled("sidebar"));
        assertFalse(state.enabledModules().contains("tablist"));
    }

    @Test
    void conflictsAreIgnoredWithoutAutoDetect() throws Exception {
        CoreConfig config = config("compatibility:\n  auto-detect: false\n");
        // Even with every plugin reported installed, turning auto-detect off leaves no module
        // stopped.
        assertEquals(Map.of(), ModuleState.compute(config, name -> true).disabledReasons());
    }
}
