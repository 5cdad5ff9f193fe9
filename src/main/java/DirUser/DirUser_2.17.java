package DirUser;
import java.util.Enumeration;
import java.util.Vector;
import javax.naming.CommunicationException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.PartialResultException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class DirUser_2 implements ARTInterface, ManagerAssistantDirectoryInterface {
	private String uidAttrName;
	private DirContext ctx = null;
	private DirConfigInfo config;
	private boolean activeDirectory = false;
	public static TraceModuleImpl trace;
	private static int MAX_TRIES = 3;
	private boolean pageControlSupported = false;

	/**
	 * Works in three searches. It first finds application profiles with CTI use enabled, then user
	 * profiles that refer to them, then users that refer to those user profiles. It returns the
	 * uid values of those users.
	 */
	public Vector getListOfCTIEnabledUsers() {
		trace.infoTraceEnter("getListOfCTIEnabledUsers");
		NamingEnumeration results = null;
		String dn;
		String internalDN;
		String extension;
		String filter = "";
		NamingEnumeration internalResults = null;
		NamingEnumeration lineResults = null;
		SearchControls scls = null;
		Attributes attrs = null;
		String userName = "";
		Vector userString = new Vector();
		String str = new String();
		Vector appDNs = new Vector();
		Vector userProfileDNs = new Vector();
		Vector appProfiles = new Vector();
		Vector userIDs = new Vector();
		String searchBase = new String();
		String searchAttrs = new String();
		String retAttrs = new String();
		try {
			// Find the application profiles that have CTI use enabled
			scls = new SearchControls();
			scls.setReturningObjFlag(true);
			filter = "(&(" + "ciscoCCNatCTIUseEnabled" + "=true)";
			filter = filter + "(objectclass=" + "ciscoCCNocAppProfile" + "))";
			searchBase = "";
			scls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			results = ctx.search(DirConfigInfo.ciscoBase, filter, scls);
			
			while (results != null && results.hasMore()) {

				SearchResult si = (SearchResult) results.next();
				
				if (si.isRelative()) {
					// handle the relative name
					dn = processName(si.getName()) + ", " + DirConfigInfo.ciscoBase;
					trace.infoTrace("DN (relative ) " + dn);
				} else {
					dn = processName(si.getName());
					trace.infoTrace("DN (absolute) " + dn);

				}
				attrs = si.getAttributes();
			
				appDNs.addElement(dn);
		
				}
				
		
				results.close();
			// Get the user profiles that refer to these application profiles
		
			SearchControls scls1 = new SearchControls();

			String retAttrs1[] = { "ciscoatProfileOwner" };
			
			scls1.setReturningObjFlag(true);
			filter = "";

			// Construct the initial part of filter string
			filter = "(objectclass=" + "ciscoocUserProfile" + ")";

			String profileFilter = createSearchFilter("ciscoatAppProfile", appDNs, false);
			
			filter = "(&" + filter + profileFilter + ")";

			// Search the whole subtree
			scls1.setSearchScope(SearchControls.SUBTREE_SCOPE);
	
		
			results = ctx.search(DirConfigInfo.ciscoBase, filter, scls1);

		
			while (results != null && results.hasMore()) {

				SearchResult si = (SearchResult) results.next();

				if (si.isRelative()) {
					// handle the relative name
					dn = processName(si.getName()) + ", " + DirConfigInfo.ciscoBase;
					trace.infoTrace("DN (relative) " + dn);
				} else {
					dn = processName(si.getName());
					trace.infoTrace("DN (absolute) " + dn);
				}
			
				// The owner and the user profile DN are appended together, so index i in
				// appProfiles and userProfileDNs always refers to the same user profile. A profile
				// without ciscoatProfileOwner throws here, which ends the search through the catch
				// below.
				appProfiles.addElement((String) si.getAttributes().get("ciscoatProfileOwner").get());
				userProfileDNs.addElement(dn);
			}
			
			
			results.close();

			// Now get the users that refer to these user profiles
			SearchControls scls2 = new SearchControls();
			// Only the uid attribute is requested, since it is the only value collected from each
			// user entry.
			String userAttrs[] = { uidAttrName };
			scls2.setReturningAttributes(userAttrs);
			scls2.setReturningObjFlag(true);
			filter = "";
			// Construct the initial part of filter string
			filter = "(objectclass=" + DirConfigInfo.userObjectClass + ")";
			
			// A user matches if it refers to one of the user profiles through either the string
			// attribute or the DN attribute. The two filters are ORed below.
			String userStrFilter = createSearchFilter("ciscoatUserProfileString", userProfileDNs, appProfiles);
		
			String userAppFilter = createSearchFilter("ciscoatUserProfile", userProfileDNs, false);
			
			filter = "(&" + filter + "(|" + userStrFilter + userAppFilter + "))";
		
			
			// Search the whole subtree
			scls2.setSearchScope(SearchControls.SUBTREE_SCOPE);
			// Users are searched under the configured user base, not under the base used for the
			// profile searches.
			results = ctx.search(config.getUserBase(), filter, scls2);
			while (results != null && results.hasMore()) {

				SearchResult si = (SearchResult) results.next();
				attrs = si.getAttributes();
				Attribute a = attrs.get(uidAttrName);
				if (a != null) {
					NamingEnumeration e = a.getAll();
					while (e.hasMore()) {
						String str1 = ((String) e.next());
						userIDs.addElement(str1);
						System.out.println("Str == " + str1);
					}
				}
			}

		
			results.close();

		} catch (PartialResultException pre) {
			pre.printStackTrace();
			trace.errorTrace("User Base = " + config.getUserBase() + " Filter =" + filter);
			trace.exceptionTrace(pre);
			trace.infoTraceError("getListOfUsersForGroup");

		} catch (Exception e) {
			e.printStackTrace();
			trace.errorTrace("User Base = " + config.getUserBase() + " Filter =" + filter);
			trace.exceptionTrace(e);
			trace.infoTraceError("getListOfUsersForGroup");
			return userIDs;
		}
		trace.infoTraceExit("getListOfUsersForGroup");
		return userIDs;
	}

	
		/**
		 * Prints each device with its extensions separated by commas. A null list prints nothing.
		 */
		public static void dump(Vector deviceInfos) {
		DirTrace.traceIn("dump()");
		if (deviceInfos == null) {
			return;
		}
		String extensionInfo = "";
		for (Enumeration deviceIter = deviceInfos.elements(); deviceIter.hasMoreElements();) {
			DeviceInfo device = (DeviceInfo) deviceIter.nextElement();
			System.out.print("Device Name: " + device.getDeviceName());
			System.out.print(", Device Type: " + device.getDeviceType());
			System.out.println(", Extensions: ");
			Vector exts = device.getExtensionInfo();

			for (Enumeration extIter = exts.elements(); (extIter != null) && extIter.hasMoreElements();) {
				String ext = (String) extIter.nextElement();
				System.out.print(ext);
				// A separator is printed only between extensions, so no comma trails the last one.
				if (extIter.hasMoreElements()) {
					System.out.print(", ");
				}
			}
			System.out.println();
		}
		DirTrace.traceOut("dump()");
	}

	/**
	 * Removes the listed values from ciscoCCNatControlDevices on the user's application profile. A
	 * null or empty uid fails with -2640, a null or empty list with -2650, and a missing
	 * application profile with -1002.
	 */
	public void deleteDevice(String uid, Vector deviceList) throws Exception {
		try {
			trace.infoTraceEnter("deleteDevice");

			if ((uid == null) || (uid.length() == 0)) {
				throw new OperationError(-2640, "Null uid or zero length are not allowed \n");
			}

			if ((deviceList == null) || (deviceList.size() == 0)) {
				throw new OperationError(-2650, "Null vector or zero devices are not allowed \n");
			}

			trace.infoTraceEnter("Number of devices to be deleted " + deviceList.size());

			String dn = "";
			String applicationProfileDN = getApplicationProfileDN(uid);

			if ((applicationProfileDN == null) || (applicationProfileDN.trim().length() == 0)) {
				trace.infoTrace("Application Profile corresponding to user " + uid + " Not found\n");
				trace.infoTraceError("deleteDevice");
				Throwable t = new LoadException().throwLoadedException("-1002");
				t.fillInStackTrace();
				throw t;
			}

			try {
				// Create the modification items
				ModificationItem[] mods = new ModificationItem[1];
				// Attribute holding the devices to be removed
				Attribute mailAttr = new BasicAttribute("ciscoCCNatControlDevices");
				// Add each device to be deleted to the attribute
				String tempStr = "";

				trace.infoTrace("List of devices to be deleted ==>");
				for (Enumeration e = deviceList.elements(); e.hasMoreElements();) {
					tempStr = (String) e.nextElement();

					trace.infoTrace(" " + tempStr + " ");

					mailAttr.add(tempStr);

				}
				trace.infoTrace("End of list of devices deleted");

				// Mark the attribute values for removal
				mods[0] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, mailAttr);
				ctx.modifyAttributes(applicationProfileDN, mods);

				// The notification is sent only after the directory change succeeds. If the
				// notification throws, the devices are already removed but the caller still
				// receives the failure.
				sendNotification(uid, deviceList, DirConfigInfo.DELETE_DEVICE_NOTIFICATION, 1);

				trace.infoTrace("Deletion of devices was successful.");
			} catch (NamingException e) {
				trace.infoTraceError("deleteDevice");
				e.printStackTrace();
				trace.exceptionTrace(e);
				Throwable t = new LoadException().throwLoadedException("Unable to read the User from directory");
				t.fillInStackTrace();
				throw t;
			} catch (Exception e) {
				trace.infoTraceError("deleteDevice");
				e.printStackTrace();
				trace.exceptionTrace(e);
				Throwable t = new LoadException().throwLoadedException("Unable to read the User from directory");
				t.fillInStackTrace();
				throw t;
			}
			trace.infoTraceExit("deleteDevice");
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * Fills userInfo from the user profile at userProDN and from the application profile it names.
	 * Attributes absent from the directory leave the matching userInfo fields untouched.
	 */
	private void getAssociatedDevicesBulk(String userProDN, DirUserInfo userInfo) throws Exception {
		try {
			trace.infoTraceEnter("getAssociatedDevicesBulk");

			NamingEnumeration results = null;
			NamingEnumeration appResults = null;
			String filter = "";
			String retAttrs[] = null;
			String appProfile = "";

			Attribute applicationProfileAttri = null;
			Attribute deviceAttri = null;
			Attribute extensionAttr = null;
			Attribute allDevicesAttr = null;
			String allDevicesValue = " ";
			Attribute cdrAttr = null;
			Attribute hcidAttr = null;

			Attributes attrs = null;
			Vector allDevices = new Vector();
			Vector controlDeviceNames = new Vector();
			Vector cdrVec = new Vector();
			Vector hcidVec = new Vector();
			Vector extensionInfo = new Vector();

			String devices = "";
			Vector userString = new Vector();
			String str = "";
			Attribute userPassword = null;
			String password = "";
			String il8n = "";
			byte[] pp = null;
			String CTIFlag = "";
			String pinAttrName = "userPassword";
			Attribute ciscoppAttr = null;
			Attribute localeAttr = null;

			Attribute ciscoCCNatAAPromptName = null;
			Attribute ciscoCCNatAAKeyPadMapping = null;
			Attribute ciscoCCNatAssociatedPC = null;
			Attribute ciscoCCNatIAQExtension = null;
			Attribute ciscoCCNatCTIUseEnabledAttr = null;
			Attribute ciscoCCNatAuthenticationProxyRightsAttr = null;
			Attribute ciscoCCNatDeviceProfileAttr = null;
			Attribute ciscoCCNatDefaultDeviceProfileAttr = null;
			Attribute ciscoCCNatCallParkRetrievalAttr = null;

			try {

				// First get the profile string of the user
				SearchControls retAttrs1 = new SearchControls();
				String uPAttrNames[] = { "ciscoatAppProfile", "ciscoCCNatUserLocale" };
				retAttrs1.setReturningAttributes(uPAttrNames);
				filter = "(objectclass=" + "ciscoocUserProfile" + ")";

				// The DN is escaped before any JNDI call. The escaped form is also what the error
				// trace below reports.
				userProDN = escapeJNDI(userProDN);

				// OBJECT_SCOPE reads only the named entry, so at most one result comes back and a
				// single "if" is enough.
				retAttrs1.setSearchScope(SearchControls.OBJECT_SCOPE);
				int cnt = 0;
				boolean done = false;
				// Up to MAX_TRIES + 1 searches are made. With MAX_TRIES = 3, failures at cnt 0, 1
				// and 2 reconnect, sleeping only from the second failure on. A fourth failure at
				// cnt 3 only raises cnt to 4 and ends the loop.
				while (done == false && cnt <= MAX_TRIES) {
					try {
						if (!pageControlSupported) {
							results = ctx.search(userProDN, filter, retAttrs1);
						} else {
							results = searchInternalExact(userProDN, filter, retAttrs1);
						}
						done = true;
					} catch (CommunicationException ce) {
						if (cnt < MAX_TRIES) {
							if (cnt > 0) {
								Sleep();
							}
							makeConnection();
						}
						cnt++;
					}
				}

				// cnt can exceed MAX_TRIES only when every attempt threw CommunicationException. A
				// successful search leaves cnt at most MAX_TRIES, so this branch reports total
				// connection failure as -1101.
				if (cnt > MAX_TRIES) {
					trace.errorTrace("Could not connect to LDAP Server\n");
					trace.infoTraceError("getAssociatedDevices");
					Throwable t = new LoadException().throwLoadedException("-1101");
					t.fillInStackTrace();
					throw t;
				}

				if (results != null && results.hasMore()) {

					SearchResult sr = (SearchResult) results.next();
					attrs = sr.getAttributes();

					localeAttr = attrs.get("ciscoCCNatUserLocale");
					if (localeAttr != null) {
						il8n = (String) localeAttr.get();
						userInfo.setLocale(il8n);
					}
					str = new String("");
					appProfile = "";
					Attribute appProfileAttr = attrs.get("ciscoatAppProfile");
					for (NamingEnumeration e = appProfileAttr.getAll(); e.hasMoreElements();) {
						String profileStr = (String) e.nextElement();
						trace.infoTrace("Applications Profile " + profileStr);

						// Check for "-ccnprofile" in profile
						if (profileStr.toLowerCase().indexOf("-ccnprofile") > 0) {
							appProfile = profileStr;
							trace.infoTrace("Application Profile(used) " + appProfile);
							break;
						}
					}

					if (appProfile != null) {
						// Escape the DN before using it with JNDI
						appProfile = escapeJNDI(appProfile);

						// The PIN attribute name must be chosen before attrsearch is built,
						// because the array captures pinAttrName's current value.
						if (activeDirectory) {
							pinAttrName = "ciscoCCNatPIN";
						}

						String attrsearch[] = {
							"ciscoCCNatControlDevices", "ciscoCCNatExtensions", "ciscoCCNatAllDevices", "ciscoCCNatAAPromptName",
							"ciscoCCNatAAKeyPadMapping",
							"ciscoCCNatAssociatedPC", "ciscoCCNatIAQExtension", "ciscoCCNatCTIUseEnabled",
							"ciscoCCNatAuthenticationProxyRights", "ciscoCCNatDeviceProfile",
							"ciscoCCNatDefaultDeviceProfile", "ciscoCCNatCallParkRetrieval", pinAttrName };

						SearchControls appProScls = new SearchControls();
						appProScls.setSearchScope(SearchControls.OBJECT_SCOPE);
						appProScls.setReturningAttributes(attrsearch);

						filter = "objectclass=" + "ciscoCCNocAppProfile";
						cnt = 0;
						done = false;
						// Same retry rule as the user profile search: at most four attempts, three
						// reconnects and two sleeps before giving up with -1101.
						while (done == false && cnt <= MAX_TRIES) {
							try {
								if (!pageControlSupported) {
									appResults = ctx.search(appProfile, filter, appProScls);
								} else {
									appResults = searchInternalExact(appProfile, filter, appProScls);
								}
								done = true;
							} catch (CommunicationException ce) {
								if (cnt < MAX_TRIES) {
									if (cnt > 0) {
										Sleep();
									}
									makeConnection();
								}
								cnt++;
							}
						}

						if (cnt > MAX_TRIES) {
							trace.errorTrace("Could not connect to LDAP Server\n");
							trace.infoTraceError("getAssociatedDevices");
							Throwable t = new LoadException().throwLoadedException("-1101");
							t.fillInStackTrace();
							throw t;
						}


						if (appResults != null && appResults.hasMore()) {
							sr = (SearchResult) appResults.next();
							attrs = sr.getAttributes();
							
							allDevicesAttr = attrs.get("ciscoCCNatAllDevices");
							
							deviceAttri = attrs.get("ciscoCCNatControlDevices");
							
							extensionAttr = attrs.get("ciscoCCNatExtensions");
							
							ciscoCCNatAAPromptName = attrs.get("ciscoCCNatAAPromptName");

							ciscoCCNatAAKeyPadMapping = attrs.get("ciscoCCNatAAKeyPadMapping");

							ciscoCCNatAssociatedPC = attrs.get("ciscoCCNatAssociatedPC");

							ciscoCCNatIAQExtension = attrs.get("ciscoCCNatIAQExtension");

							ciscoCCNatCTIUseEnabledAttr = attrs.get("ciscoCCNatCTIUseEnabled");


							ciscoCCNatAuthenticationProxyRightsAttr = attrs.get("ciscoCCNatAuthenticationProxyRights");


							ciscoCCNatDeviceProfileAttr = attrs.get("ciscoCCNatDeviceProfile");


							ciscoCCNatDefaultDeviceProfileAttr = attrs.get("ciscoCCNatDefaultDeviceProfile");

							if (activeDirectory == false) {

								// Outside Active Directory, a "Netscape" directory type reads
								// userPassword directly; any other type reads its ";hash-md5"
								// subtype.
								if (true == DirConfigInfo.dirType.equalsIgnoreCase("Netscape")) {

									userPassword = attrs.get("userPassword");

								} else {

									userPassword = attrs.get("userPassword" + ";hash-md5");

								}

							} else
								userPassword = attrs.get("ciscoCCNatPIN");


							if (allDevicesAttr != null)
								allDevicesValue = (String) allDevicesAttr.get();

							// allDevicesValue starts as a blank, so a missing ciscoCCNatAllDevices
							// counts as "not all devices". When all devices are allowed,
							// controlDeviceNames stays empty.
							if (allDevicesValue.equalsIgnoreCase("true")) {

								userInfo.setAllDevicesAllowed(true);

							} else {

								if (deviceAttri != null) {

									devices = "";

									NamingEnumeration e = deviceAttri.getAll();
									while ((e != null) && e.hasMore()) {

										devices = (String) e.next();

										// This check is to avoid entries with zero
										// length
										// to be added to the list of devices
										if (devices.length() > 0)
											controlDeviceNames.addElement(devices);

									}
									e.close();
								}

							}
							if (extensionAttr != null) {

								devices = "";

								NamingEnumeration e = extensionAttr.getAll();
								while ((e != null) && e.hasMore()) {

									devices = (String) e.next();
									extensionInfo.addElement(devices);

								}

								e.close();

							}

							userInfo.setControlDevices(controlDeviceNames);

							userInfo.setExtensions(extensionInfo);

							userInfo.setControlDevicesInfo(allDevices);

							if (ciscoCCNatAAPromptName != null) {

								String promptString = (String) ciscoCCNatAAPromptName.get();
								if (promptString != null) {

									userInfo.setAAPromptName(promptString);
								}

							}

							if (ciscoCCNatAAKeyPadMapping != null) {

								String keyPadMapping = (String) ciscoCCNatAAKeyPadMapping.get();
								if (keyPadMapping != null) {

									userInfo.setAAKeyPadMapping(keyPadMapping);
								}

							}

							if (ciscoCCNatAssociatedPC != null) {

								String associatedPC = (String) ciscoCCNatAssociatedPC.get();
								if (associatedPC != null) {

									userInfo.setAssociatedPC(associatedPC);
								}

							}

							if (ciscoCCNatIAQExtension != null) {

								String iaqExtension = (String) ciscoCCNatIAQExtension.get();
								if (iaqExtension != null) {

									userInfo.setIAQExtension(iaqExtension);
								}

							}

							if (ciscoCCNatCTIUseEnabledAttr != null) {

								String ctiFlag = (String) ciscoCCNatCTIUseEnabledAttr.get();
								if (ctiFlag != null) {

									userInfo.setCTIFlag(ctiFlag);
								}

							}

							// Authentication proxy rights

							if (ciscoCCNatAuthenticationProxyRightsAttr != null) {

								String rights = (String) ciscoCCNatAuthenticationProxyRightsAttr.get();
								if (rights != null) {

									userInfo.setAuthenticationProxyRights(rights);
								}

							}

							// Default device profile

							if (ciscoCCNatDefaultDeviceProfileAttr != null) {

								String ddp = (String) ciscoCCNatDefaultDeviceProfileAttr.get();
								if (ddp != null) {

									userInfo.setDefaultDeviceProfile(ddp);
								}

							}


							// Device profile - multivalued attribute

							if (ciscoCCNatDeviceProfileAttr != null) {

								devices = "";
								Vector deviceProfile = new Vector();
								NamingEnumeration e = ciscoCCNatDeviceProfileAttr.getAll();
								while ((e != null) && e.hasMore()) {

									devices = (String) e.next();
									deviceProfile.addElement(devices);

								}

								userInfo.setDeviceProfiles(deviceProfile);
								e.close();

							}

							ciscoCCNatCallParkRetrievalAttr = attrs.get("ciscoCCNatCallParkRetrieval");
							if (ciscoCCNatCallParkRetrievalAttr != null) {

								String cpr = (String) ciscoCCNatCallParkRetrievalAttr.get();
								if (cpr != null) {

									userInfo.setCallPark(cpr);
								}

							}

							// The same attribute is read two ways. Outside Active Directory it is
							// cast to byte[] and stored as the encrypted PIN; under Active
							// Directory it is cast to String and stored as the PIN.
							if (userPassword != null) {

								if (activeDirectory == false)
									userInfo.setEncryptedUserPin((byte[]) userPassword.get());

								else
									userInfo.setPIN((String) userPassword.get());

							}

							appResults.close();

						}
					}

					results.close();

				}

			} catch (Exception e) {

				trace.errorTrace("userProfile= " + userProDN + " Filter= " + filter);

				trace.exceptionTrace(e);

				trace.infoTraceError("getAssociatedDevices");

				Throwable t = new LoadException().throwLoadedException("-1200");

				t.fillInStackTrace();

				throw t;

			}

			trace.infoTraceExit("getAssociatedDevices");
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}

	}

}
