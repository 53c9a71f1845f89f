/*
 * Defines a greenDAO schema at version 1 with two entities and writes their entity and DAO classes
 * into the folder given as the first argument. DownLoadModel rows are keyed by their download url.
 * DotRequestTable rows are keyed by an auto-assigned id.
 */
import org.greenrobot.greendao.generator.DaoGenerator;
import org.greenrobot.greendao.generator.Entity;

/** The app's database, written by greenDAO's generator at generate-sources: Schema.java <output folder>. */
public class Schema {
    public static void main(String[] args) throws Exception {
        org.greenrobot.greendao.generator.Schema schema =
                new org.greenrobot.greendao.generator.Schema(1, "com.jalletix.overseas.models.db");
        schema.setDefaultJavaPackageDao("com.jalletix.overseas.models.greendao.gen");

        Entity download = schema.addEntity("DownLoadModel");
        // The url string is the primary key, so each url can have at most one row and rows are
        // loaded directly by url.
        download.addStringProperty("downloadUrl").primaryKey();
        download.addStringProperty("gameName");
        download.addStringProperty("downloadDir");
        download.addStringProperty("gamePath");
        download.addStringProperty("zipPath");
        download.addLongProperty("totalSize").notNull();
        download.addStringProperty("gameSize");
        download.addIntProperty("progress").notNull();
        download.addIntProperty("status").notNull();
        download.addIntProperty("downloadFlag").notNull();
        download.addStringProperty("gameId");
        download.addStringProperty("gameZipName");
        download.addStringProperty("gameVersion");
        download.addStringProperty("speed");
        download.addLongProperty("downloadTime").notNull();
        download.addStringProperty("gameType");

        Entity dot = schema.addEntity("DotRequestTable");
        // Adds a long id column as the primary key, assigned on insert.
        dot.addIdProperty();
        dot.addStringProperty("deviceId");
        dot.addStringProperty("versionName");
        dot.addStringProperty("userId");
        dot.addStringProperty("appName");
        dot.addStringProperty("channel");
        dot.addStringProperty("gameId");
        dot.addLongProperty("createTime").notNull();
        // A row with isSend false is a dot still waiting to be posted.
        dot.addBooleanProperty("isSend").notNull();
        dot.addIntProperty("dotType").notNull();
        dot.addStringProperty("eventName");

        // args[0] must be present. The folder is created first so the generator has somewhere to
        // write.
        new java.io.File(args[0]).mkdirs();
        new DaoGenerator().generateAll(schema, args[0]);
    }
}
