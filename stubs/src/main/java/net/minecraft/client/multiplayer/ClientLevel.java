// Stand-in for Minecraft's ClientLevel: the client's view of the server level the player is in (one JVM): blocks,
// chunks, game time and maps are read from that ServerLevel; the day time is the client's own, set by the time packet
// (setTimeFromServer) and ticked on while the packet says so; the rain level is the client's own, set from the server's
// whenever the server's changes (as the weather packet does), so the client can change it locally.
package net.minecraft.client.multiplayer;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

public class ClientLevel extends Level {
    private final ServerLevel server;
    private float serverRain = Float.NaN;
    /** Stand-in record: how many particles the client added (none are drawn). */
    public int particlesAdded;
    private boolean tickDayTime = true;

    public ClientLevel(ServerLevel server) {
        super(server.dimension(), server.dimensionType(), server.registryAccess(), true);
        this.server = server;
        syncFromServer();
        this.dayTime = server.getDayTime();
    }

    /** Stand-in: the server level this client level shows. */
    public ServerLevel serverLevel() { return server; }

    /** Stand-in for the time packet's handling. */
    public void setTimeFromServer(long dayTime, boolean tickDayTime) {
        this.dayTime = dayTime;
        this.tickDayTime = tickDayTime;
    }

    /** One client tick: the day time goes on when it ticks; the weather packet stand-in takes the server's rain
     *  level when it changed since last time. */
    public void syncFromServer() {
        if (tickDayTime) {
            dayTime++;
        }
        float rain = server.getRainLevel(1F);
        if (rain != serverRain) {
            serverRain = rain;
            rainLevel = rain;
        }
    }

    @Override public long getGameTime() { return server.getGameTime(); }
    @Override public LevelChunk getChunk(int x, int z) { return server.getChunk(x, z); }
    @Override public boolean hasChunk(int x, int z) { return server.hasChunk(x, z); }
    @Override public List<ServerPlayer> players() { return server.players(); }
    @Override public MapItemSavedData getMapData(MapId id) { return server.getMapData(id); }
    public BlockPos getSharedSpawnPos() { return server.getSharedSpawnPos(); }
    @Override public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        particlesAdded++;
    }
}
