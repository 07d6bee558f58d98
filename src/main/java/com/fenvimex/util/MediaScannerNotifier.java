package com.fenvimex.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Asks the media scanner to scan one file, so it shows up in galleries; disconnects once the scan
 * completes.
 */
public class MediaScannerNotifier implements MediaScannerConnection.MediaScannerConnectionClient
{
	private MediaScannerConnection connection;
	private String path;
	private String mimeType;

	public MediaScannerNotifier(Context context, String path, String mimeType)
	{
		this.path = path;
		this.mimeType = mimeType;
		connection = new MediaScannerConnection(context, this);
		// Connecting is asynchronous, so scanFile can only run once onMediaScannerConnected is
		// called.
		connection.connect();
	}

	@Override
	public void onMediaScannerConnected()
	{
		connection.scanFile(path, mimeType);
	}

	@Override
	public void onScanCompleted(String path, Uri uri)
	{
		// Only one file is scanned, so the first completion ends the connection.
		connection.disconnect();
	}
}
