/*
 * Record holding a user name and a password as text buffers, plus mode and level numbers, with
 * level 2 by default.
 */
package app.crypto;

public class UserCredentials extends Record {

  public TextBuffer user = new TextBuffer();
  public TextBuffer password = new TextBuffer();

  public int mode=0;
  public int level=2;

  public UserCredentials() {
    super();
  }

  public UserCredentials(String user_,String password_,int level,int mode) {
    super();

    // Both strings go into the buffers through setText and are read back by the getters.
    user.setText(user_);
    password.setText(password_);

    this.mode=mode;
    this.level=level;
  }

  public String getUser() {
    return user.getText();
  }

  public String getPassword() {
    return password.getText();
  }

}
