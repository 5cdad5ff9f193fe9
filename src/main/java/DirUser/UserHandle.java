/*
 * Holds a user's ID and directory DN; the constructor copies both strings, and only subclasses or
 * same-package code can create or change a handle.
 */
package DirUser;

public class UserHandle {
  private String userId, uDN;

  protected UserHandle(String uId, String dN) {
    userId = new String(uId);
    uDN = new String(dN);
  }

  public String getUserDN() {
    return uDN;
  }

  public String getUserId() {
    return userId;
  }

  protected void setUserId(String uId) {
    userId = uId;
  }

  protected void setUserDN(String dN) {
    uDN = dN;
  }

}
