package com.android.library.chathistory.entities;

public class AudioMMsChatModel extends Message {

	/**
	 * constructor
	 */
	public AudioMMsChatModel(final int type) {
		setType(type);

	}

	public AudioMMsChatModel() {
	}
}
