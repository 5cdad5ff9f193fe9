import java.util.Vector;

import DirUser.DirUserInfo;
import DirUser.DirUser_2;

/**
 * Example caller: checks a user's password, then prints the user's name, devices and manager and
 * whether the user is in a group. Arguments: user id, password and, optionally, the group.
 */
public class DirUserExample {

	public static void main(String[] args) throws Exception {
		String group = args.length > 2 ? args[2] : "Sales";
		DirUser_2 dirUser = new DirUser_2();
		System.out.println("validateUser: " + dirUser.validateUser(args[0], args[1]));
		Vector users = dirUser.getUserInfo(args[0]);
		for (int i = 0; i < users.size(); i++) {
			DirUserInfo user = (DirUserInfo) users.elementAt(i);
			System.out.println("name: " + user.getFirstName() + " " + user.getLastName());
			System.out.println("devices: " + user.getControlDevices());
			System.out.println("manager: " + user.getManager());
		}
		System.out.println("isMemberOfGroup " + group + ": " + dirUser.isMemberOfGroup(args[0], group));
	}
}
