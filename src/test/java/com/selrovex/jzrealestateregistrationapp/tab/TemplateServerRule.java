/*
 * JUnit rule that runs a StandInServer over a private copy of its default data. In the copy,
 * version.json gets the chosen template code, and home.json can get an entry for that code copied
 * from another key. before() copies and edits the data, starts the server, routes HTTP through it
 * with proxy properties and loads the global config. It returns only after the app has stored the
 * template code. after() clears the properties, stops the server and deletes the copy.
 */
package com.selrovex.jzrealestateregistrationapp.tab;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.util.LoadConfigUrlUtil;
import com.selrovex.standin.StandInServer;
import com.selrovex.standin.StandInServerRule;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/**
 * 测试用：替身服务器配置为另一个首页版式（复制 stubs/server/data，改 version.json 的 LouyTemplateCode；
 * homeFrom 不为空时该版式的首页数据取自 home.json 中的 homeFrom），并像欢迎页一样先取一次全局配置；
 * switchTemplate 让服务器改用另一版式
 */
public class TemplateServerRule extends ExternalResource {

    /**
     * Not final: switchTemplate replaces it, and edit reads it when writing version.json.
     */
    private String template;
    private File data;
    private final String homeFrom;
    private final TemporaryFolder tmp = new TemporaryFolder();
    private StandInServer server;

    public TemplateServerRule(String template, String homeFrom) {
        this.template = template;
        this.homeFrom = homeFrom;
    }

    @Override
    protected void before() throws Throwable {
        tmp.create();
        data = tmp.newFolder("data");
        Path from = StandInServer.DEFAULT_DATA_DIR.toPath();
        // Files.walk visits a directory before its contents, so each target folder exists before
        // any file is copied into it.
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path to = data.toPath().resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(p, to);
                }
            }
        }
        edit(new File(data, "version.json"), "LouyTemplateCode", null);
        if (homeFrom != null) {
            edit(new File(data, "home.json"), template, homeFrom);
        }
        server = StandInServer.start(0, data, tmp.newFolder("work"));
        // Setting the http proxy properties to the local port sends the app's plain HTTP requests
        // to this server, whatever host they name.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));

        LoadConfigUrlUtil.getInstance().loadConfigUrl(RuntimeEnvironment.getApplication(), null);
        // Polls until the loaded config carries this template code, so tests start with the app
        // already on that layout.
        StandInServerRule.idleUntil(() -> template.equals(WhawkApplication.userInfoSave.loutTemplateCode));
    }

    void switchTemplate(String code) throws Exception {
        // The field must change before edit runs, because edit writes the current field value;
        // home.json is left as it was.
        template = code;
        edit(new File(data, "version.json"), "LouyTemplateCode", null);
    }

    private void edit(File file, String key, String copyOf) throws Exception {
        JsonObject json = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        if (copyOf == null) {
            json.addProperty(key, template);
        } else {
            json.add(key, json.get(copyOf));
        }
        Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected void after() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        if (server != null) {
            server.stop();
        }
        tmp.delete();
    }
}
