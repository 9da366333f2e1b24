// Stand-in for a MongoDB server (the MONGO storage mode): mongo-java-server in memory on 127.0.0.1 at the port given.
package standin.mongo;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public final class StandInMongo {
    public static void main(String[] args) throws InterruptedException {
        int port = Integer.parseInt(args[0]);
        new MongoServer(new MemoryBackend()).bind("127.0.0.1", port);
        System.out.println("MongoDB stand-in listening on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }
}
