package DirUser;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Directory lookups for users, managers, groups, telephone numbers and assistants. Every method
 * reports failures as OperationError.
 */
public interface ARTInterface
{
  java.util.Vector getUserNames(String loginId) throws OperationError;

  // Tells whether the given user is a manager.
  boolean isManager(String managerId) throws OperationError;

  boolean isMemberOfGroup(String managerId, String listOfGroupName) throws OperationError;
  // Gets Manager Login id of the user.
  String getManagerId(String managerLoginId) throws OperationError;

  /// Take manager id as input and gets list fo direct reports.
  java.util.Vector getEmployeesForManager(String managerId)  throws OperationError;

  /**
   * Vectors and Hashtables are raw, so element and key types are not fixed here and callers must
   * cast.
   */
  Vector getReportingHierarchy(String emp) throws OperationError;

  // Validate user credentials.
  public boolean validateUser(String loginId, String password) throws OperationError;
   
  // Takes prefix filter and returns all login ids of users those who have that prefix.
  java.util.Vector getUserIds(String loginIdFilter) throws OperationError;
  
  java.util.Vector getUserDetails(String loginIdName) throws OperationError;
 
  void delUserFromGroup(String groupName, String listOfGroupName) throws OperationError;

  java.util.Vector getListOfUsersForGroup(String groupName) throws OperationError;

  // Retrive User ID
  java.util.Vector getUserID() throws OperationError;

  // ARTMA related methods
  java.util.Vector getARTMAManagers(Hashtable params) throws OperationError;
  
  Vector getARTMAManagerDetails(String managerID) throws OperationError;

  Vector getARTMAAssistants(Hashtable params) throws OperationError;

  
  Vector getTelephoneNumbersForAllUsers(String managerId) throws OperationError;
  
  String getUserName(String loginId) throws OperationError;
  Vector getListOfTelephoneNumbers(String loginId) throws OperationError;
  Vector getListOfEmail(String loginId) throws OperationError;
  
  /**
   * Also declares plain Exception, so callers must catch or rethrow any checked exception, not
   * only OperationError.
   */
  void addUserToGroup(String loginId, String listOfGroups) throws Exception, OperationError;
}
