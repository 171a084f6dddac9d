/*
 * A SAX handler for the update version file. startElement tracks the current element and keeps the
 * highest numeric id seen on version elements, characters stores the accumulated text of known
 * child elements into fields, and endDocument publishes the results through ApkUpdate's static
 * setters. endDocument then sets ApkUpdate's need-hint flag if the installed version name sorts at
 * or before hintmaxver, equals an entry in the semicolon-separated hintver list, or the channel
 * name equals an entry in hintchannel. Fields are not reset in startDocument, so each instance is
 * meant for one parse.
 */
package com.valtevex.serving.update;

import android.annotation.SuppressLint;
import android.util.Log;

import com.valtevex.serving.utils.StringUtils;
import com.valtevex.serving.utils.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ApkVerXmlParser extends DefaultHandler {
	private static String TAG = "ApkVerXmlParser";
	/**
	 * Local name of the element whose text is being collected, or empty between elements.
	 */
	private String tagName = "";
	// text of the current element so far: the parser may hand it over in several pieces
	private String text = "";
	private int latestVer = 0;
	private String latestverName = "";
	private String Url = "";
	private String sDes = "";
	private String hintVer = "";
	private String hintChannel = "";
	private String himtMaxVerName = "";
	private boolean useAppDownload = false;
	private boolean forcedUpdate = false;

	@SuppressLint("DefaultLocale")
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Each chunk is appended and the whole text so far is stored again, so the field ends up
		// holding the complete element text once the last chunk arrives.
		text += new String(ch, start, length);
		String temp = text;
		if (tagName.equals("ver")) {
			latestverName = temp;
		} else if (tagName.equals("url")) {
			Url = temp;
		} else if (tagName.equals("des")) {
			sDes = temp;
		} else if (tagName.equals("hintver")) {
			hintVer = temp;
		} else if (tagName.equals("hintchannel")) {
			hintChannel = temp;
		} else if (tagName.equals("hintmaxver")) {
			himtMaxVerName = temp;
		} else if (tagName.equals("userappdownload")) {
			// Only text equal to true after trimming, in any case, sets the flag; other values
			// leave it as it was.
			if (temp != null && !temp.isEmpty()
					&& temp.trim().toLowerCase().equals("true")) {
				useAppDownload = true;
			}
		} else if (tagName.equals("forceupdate")) {
			if (temp != null && !temp.isEmpty()
					&& temp.trim().toLowerCase().equals("true")) {
				forcedUpdate = true;
			}
		}
	}

	public void endDocument() throws SAXException {
		Log.d(TAG, "latestverName:" + latestverName + ", latestVer"
				+ latestVer + ",PAK_URL:" + Url + ",sDes:" + sDes
				+ ", hintVer:" + hintVer);
		Log.d(TAG, "useAppDownload:" + useAppDownload);
		// setVersionLatest compares against the installed versionCode, so that must already be
		// known.
		ApkUpdate.setVersionLatest(latestVer);
		ApkUpdate.setVersionNameLatest(latestverName);
		ApkUpdate.setLatestPakUrl(Url);
		ApkUpdate.setsUpdateDes(sDes);
		ApkUpdate.setUseAppDownload(useAppDownload);
		ApkUpdate.setForcedUpdate(forcedUpdate);

		if (himtMaxVerName != null && himtMaxVerName.length() > 0
				&& (himtMaxVerName.compareToIgnoreCase(ApkUpdate.versionName) >= 0)) {
			Log.d(TAG, "需要提示1");
			ApkUpdate.setNeedHint(true);
		}
		String[] temp = null;
		// Later checks run only while no hint is set, and a hint that was already set from an
		// earlier parse is never cleared here.
		if (!ApkUpdate.isNeedHint()) {

			if (hintVer.length() > 0) {
				// For example hintver 1.0.3;1.0.5 prompts installed versions 1.0.3 and 1.0.5 only,
				// compared ignoring case.
				temp = hintVer.split(";");
			}
			for (int i = 0; temp != null && i < temp.length; i++) {
				Log.d(TAG, temp[i]);
				if (temp[i] != null
						&& temp[i].length() > 0
						&& (temp[i]
								.compareToIgnoreCase(ApkUpdate.versionName) == 0)) {
					Log.d(TAG, "需要提示");
					ApkUpdate.setNeedHint(true);
					break;
				}
			}
		}
		if (!ApkUpdate.isNeedHint() && hintChannel != null 
			&& Utils.getChannelName() != null
			&& Utils.getChannelName().length()>0 
				&& hintChannel.length() > 0 ) {
			temp = null;
			if (hintChannel.length() > 0) {
				// Same list rule as hintver, matched against the app's channel name instead of its
				// version name.
				temp = hintChannel.split(";");
			}
			for (int i = 0; temp != null && i < temp.length; i++) {
				Log.d(TAG, temp[i]);
				if (temp[i] != null
						&& (temp[i].length() > 0)
						&& !StringUtils.isNull(Utils.getChannelName())&&
						(temp[i].compareToIgnoreCase(Utils.getChannelName()) == 0)) {
					Log.d(TAG, "需要提示");
					ApkUpdate.setNeedHint(true);
					break;
				}
			}
		}
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Clears the tag only when the closing element is the one being collected, so stray text
		// after it is not stored.
		if (tagName.equals(localName)) {
			tagName = "";

		}

	}

	public void startDocument() throws SAXException {
		super.startDocument();
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		tagName = localName;
		// Starting any element discards text gathered for the previous one.
		text = "";
		if (tagName.equals("version")) {
			String attrValue = attributes.getValue("id");

			// A missing or non-numeric id throws NumberFormatException, which ends the parse
			// before endDocument runs.
			int ver = Integer.parseInt(attrValue);
			if (latestVer < ver) {
				latestVer = ver;
				// A higher id clears the url and name already captured, so text from a lower
				// version entry is not kept with the new id.
				Url = "";
				latestverName = "";
			}

		}
	}
}
