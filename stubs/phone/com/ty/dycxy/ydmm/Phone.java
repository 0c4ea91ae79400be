package com.ty.dycxy.ydmm;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Phone stand-in: the start. Launches the game and plays an input file line by line
 * (-Dphone.input=FILE), printing each line and the game's state after it. Shots go to
 * target/phone/, the app's files are kept in -Dphone.files (default target/phone/files).
 */
@RunWith(RobolectricTestRunner.class)
public class Phone {
	@Test
	public void run() throws Exception {
		String input = System.getProperty("phone.input");
		String files = System.getProperty("phone.files");
		if (files == null || files.isEmpty() || files.startsWith("$")) {
			files = "target/phone/files";
		}
		PhoneDevice p = new PhoneDevice(new File(files));
		System.out.println("launch");
		System.out.println("  " + p.state());
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(input), "UTF-8"));
		String line;
		while ((line = in.readLine()) != null) {
			String[] t = line.trim().split("\\s+");
			if (t[0].isEmpty() || t[0].startsWith("#")) {
				continue;
			}
			switch (t[0]) {
			case "tap": p.tap(f(t[1]), f(t[2])); break;
			case "down": p.touch(0, f(t[1]), f(t[2])); break;
			case "up": p.touch(1, f(t[1]), f(t[2])); break;
			case "move": p.touch(2, f(t[1]), f(t[2])); break;
			case "tilt": p.tilt(f(t[1]), f(t[2]), f(t[3])); break;
			case "back": p.back(); break;
			case "button": p.button(t[1]); break;
			case "pause": p.pause(); break;
			case "resume": p.resume(); break;
			case "wait": p.waitMs(Long.parseLong(t[1])); break;
			case "shot": p.shot(new File("target/phone/" + t[1] + ".png")); break;
			default: throw new IllegalArgumentException("unknown input: " + line);
			}
			p.keepFiles();
			System.out.println(line.trim());
			System.out.println("  " + p.state());
		}
		in.close();
		p.close();
	}

	private static float f(String s) {
		return Float.parseFloat(s);
	}
}
