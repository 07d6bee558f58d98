package com.fenvimex;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.sun.net.httpserver.HttpServer;

import graph.GraphServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * An account folder for the Graph stand-in, served in-process: user 1001, Ada Lovelace, with a
 * magenta profile picture, the album Family (yellow, cyan) and the album Holiday (red, green, blue,
 * white).
 */
public class Account {
	static final int[] FAMILY = { Color.YELLOW, Color.CYAN };
	static final int[] HOLIDAY = { Color.RED, Color.GREEN, Color.BLUE, Color.WHITE };
	final File folder;
	final HttpServer server;

	Account() throws Exception {
		// Each instance gets a fresh temporary folder, so every test starts from the same files.
		folder = Files.createTempDirectory("account").toFile();
		Files.write(new File(folder, "account.properties").toPath(), "id=1001\nname=Ada Lovelace\n".getBytes());
		photo(new File(folder, "picture.png"), Color.MAGENTA);
		album("Family", FAMILY);
		album("Holiday", HOLIDAY);
		// Port 0 lets the system pick a free port, and graph.url records the port that was chosen.
		server = GraphServer.start(folder, 0);
		System.setProperty("graph.url", "http://localhost:" + server.getAddress().getPort());
	}

	private void album(String name, int[] colors) throws Exception {
		new File(folder, name).mkdir();
		// Files are numbered from 1 in colour order, which are the names holidayUrls builds.
		for (int i = 0; i < colors.length; i++)
			photo(new File(folder, name + "/" + (i + 1) + ".png"), colors[i]);
	}

	static File photo(File file, int color) throws Exception {
		// These are single-colour 60 x 40 PNGs, so any pixel drawn from a photo has that photo's
		// colour.
		Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** The server's addresses of the Holiday photos, in order. */
	ArrayList<String> holidayUrls() {
		ArrayList<String> urls = new ArrayList<String>();
		for (int i = 1; i <= HOLIDAY.length; i++)
			urls.add(System.getProperty("graph.url") + "/files/Holiday/" + i + ".png");
		return urls;
	}
}
