package app.crypto;

/**
 * Holds title, owner and note as text buffers plus an enabled flag. A new account is disabled
 * unless the four-argument constructor sets it.
 */
public class AccountInfo extends Record {

	public TextBuffer title = new TextBuffer();

	public TextBuffer owner = new TextBuffer();

	public TextBuffer note = new TextBuffer();

	public boolean enabled;

	public AccountInfo() {
		// Buffers start empty; only enabled is set.
		enabled = false;
	}

	/** Constructor to create a structure.
	 *
	 * @param t The title for the account.
	 * @param o the owner of the account.
	 * @param e the enabled flag.
	 * @param n the note for the account.
	 */
	public AccountInfo( String t, String o, boolean e, String n ) {
		// Text fields are set through the buffers, and the getters read them back with getText.
		title.setText( t );
		owner.setText( o );
		note.setText( n );
		enabled = e;
	}

	/** Get the note for this account.
	 *
	 * @return note attached to account.
	 */
	public String getNote() {return note.getText();}

	/** Get the title of this account.
	 *
	 * @return account title.
	 */
	public String getTitle() {return title.getText();}

	/** Get the owner of this account.
	 *
	 * @return name of entry owner.
	 */
	public String getOwner() {return owner.getText();}

	/** Get the enabled flag of this account.
	 *
	 * @return true if the account is enabled.
	 */
	public boolean isEnabled() {return enabled;}
};
