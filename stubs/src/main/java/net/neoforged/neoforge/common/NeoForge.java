// Stand-in for NeoForge's NeoForge class (NeoForge can't be had here): the game event bus, built with net.neoforged:bus.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public class NeoForge {
    static {
        // The bus logs through log4j-api; without log4j-core its simple logger is used quietly.
        if (System.getProperty("log4j2.loggerContextFactory") == null) {
            System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        }
    }

    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();
}
