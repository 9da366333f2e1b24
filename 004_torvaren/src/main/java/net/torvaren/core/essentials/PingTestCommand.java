/*
 * /pingtest [player] reads the latency once a second for essentials.pingtest-seconds, then
 * reports the lowest, average and highest reading and how many different readings came in.
 */
package net.torvaren.core.essentials;

import static net.kyori.adventure.text.minimessage.tag.resolver.Placeholder.unparsed;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.IntSummaryStatistics;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

@Singleton
public final class PingTestCommand extends EssentialsCommand {
  @Inject
  public PingTestCommand(EssentialsSupport support) {
    super(support);
  }

  @Override
  void run(CommandSender sender, EssentialsFeature feature, String name, String[] args) {
    Player target = support.target(sender, args, 0, feature);
    if (target == null) {
      return;
    }
    // The duration is read from config.yml on every run, so an edited value applies to the next
    // test.
    int seconds = EssentialsSettings.pingTestSeconds(support.plugin.getDataFolder().toPath().resolve("config.yml"));
    support.reply(sender, "essentials.pingtest-start", EssentialsSupport.player(target),
        unparsed("seconds", String.valueOf(seconds)));
    // The readings are added and read only inside the timer body, which Bukkit runs on the main
    // thread.
    List<Integer> readings = new ArrayList<>();
    // A one-element array lets the timer body cancel its own task. The task is stored when
    // runTaskTimer returns, 20 ticks before the first run.
    BukkitTask[] task = new BukkitTask[1];
    task[0] = support.plugin.getServer().getScheduler().runTaskTimer(support.plugin, () -> {
      // A reading is taken only while the target is online.
      if (target.isOnline()) {
        readings.add(target.getPing());
      }
      // The test goes on until it holds seconds readings or the target has left. With seconds at
      // 5, the fifth run adds the fifth reading and ends the test. With 0 or less, the first run
      // ends it after one reading.
      if (target.isOnline() && readings.size() < seconds) {
        return;
      }
      task[0].cancel();
      IntSummaryStatistics stats = readings.stream().mapToInt(Integer::intValue).summaryStatistics();
      // If the target left before the first reading, the test ends without a result message.
      if (!readings.isEmpty()) {
        // The average is rounded to a whole number, so readings 40 and 41 give 41. The readings
        // value counts distinct pings, so 40, 40, 41 give 2.
        support.reply(sender, "essentials.pingtest-result", EssentialsSupport.player(target),
            unparsed("min", String.valueOf(stats.getMin())),
            unparsed("avg", String.valueOf(Math.round(stats.getAverage()))),
            unparsed("max", String.valueOf(stats.getMax())),
            unparsed("readings", String.valueOf(readings.stream().distinct().count())));
      }
    }, 20L, 20L);
  }
}
