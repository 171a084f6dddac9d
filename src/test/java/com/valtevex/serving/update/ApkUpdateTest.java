package com.valtevex.serving.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valtevex.serving.AppTest;
import com.valtevex.serving.utils.Utils;

import org.junit.Before;
import org.junit.Test;

public class ApkUpdateTest extends AppTest {
	@Before
	public void setUp() {
		ApkUpdate.setHasNew(false);
		ApkUpdate.setNeedHint(false);
		ApkUpdate.versionCode = 1;
		ApkUpdate.versionName = "1.0";
		Utils.setChannelName("official");
	}

	private static String xml(int id, String hints) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><versions><version id=\"" + id + "\"><ver>2.0</ver>"
				+ "<url>http://127.0.0.1/app.apk</url><des>new</des>" + hints + "</version></versions>";
	}

	@Test
	public void newerVersionIdMeansHasNew() {
		ApkUpdate.parseQFPakVerXml(xml(2, ""));
		assertTrue(ApkUpdate.isHasNew());
		assertEquals("2.0", ApkUpdate.getVersionNameLatest());
		assertEquals("http://127.0.0.1/app.apk", ApkUpdate.getLatestPakUrl());
		assertEquals("new", ApkUpdate.getsUpdateDes());
		assertFalse(ApkUpdate.isNeedHint());
	}

	@Test
	public void sameVersionIdIsCurrent() {
		ApkUpdate.parseQFPakVerXml(xml(1, "<hintmaxver>0.9</hintmaxver>"));
		assertFalse(ApkUpdate.isHasNew());
		assertFalse(ApkUpdate.isNeedHint());
	}

	@Test
	public void hintByMaxVersionListOrChannel() {
		ApkUpdate.parseQFPakVerXml(xml(2, "<hintmaxver>1.0</hintmaxver>"));
		assertTrue(ApkUpdate.isNeedHint());

		ApkUpdate.setNeedHint(false);
		ApkUpdate.parseQFPakVerXml(xml(2, "<hintver>0.8;1.0</hintver>"));
		assertTrue(ApkUpdate.isNeedHint());

		ApkUpdate.setNeedHint(false);
		ApkUpdate.parseQFPakVerXml(xml(2, "<hintver>0.8</hintver><hintchannel>wx;OFFICIAL</hintchannel>"));
		assertTrue(ApkUpdate.isNeedHint());

		ApkUpdate.setNeedHint(false);
		ApkUpdate.parseQFPakVerXml(xml(2, "<hintver>0.8</hintver><hintchannel>wx</hintchannel>"));
		assertFalse(ApkUpdate.isNeedHint());
	}

	@Test
	public void indentedXmlKeepsNameAndUrl() {
		ApkUpdate.parseQFPakVerXml("<versions>\n <version id=\"2\">\n  <ver>2.0</ver>\n  <url>http://127.0.0.1/app.apk</url>\n"
				+ " </version>\n</versions>");
		assertEquals("2.0", ApkUpdate.getVersionNameLatest());
		assertEquals("http://127.0.0.1/app.apk", ApkUpdate.getLatestPakUrl());
	}

	@Test
	public void descriptionWithEntityIsWhole() {
		ApkUpdate.parseQFPakVerXml(xml(2, "").replace("<des>new</des>", "<des>new &amp; fast</des>"));
		assertEquals("new & fast", ApkUpdate.getsUpdateDes());
	}
}
