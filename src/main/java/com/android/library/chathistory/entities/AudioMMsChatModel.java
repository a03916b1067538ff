package com.android.library.chathistory.entities;

public class AudioMMsChatModel extends Message {

	/**
	 * constructor
	 */
	public AudioMMsChatModel(final int type) {
		this();
		setType(type);

	}

	public AudioMMsChatModel() {
		viewType = 3;
	}
}
