package DirUser;

//******************************************************************************
    //* Purpose:
    //*     Defines Directory access methods specific to Manager Assistant.
    //******************************************************************************

public interface ManagerAssistantDirectoryInterface
{
   
    
    //******************************************************************************
    //* removeMAAssistant()
    //*
    //* Purpose:
    //*     Remove a MA assistant from the Assistant attribute of the specified user
    //*
    //* Parameters:
    //* user               the user for whom MA Assistants are to be modified.
    //* assistant          string containing userid of the MA Assistant which to
    //*                    be modified
    //******************************************************************************
    void removeMAAssistant( UserHandle user, String assistant) throws OperationError;


    //******************************************************************************
    //* updateMAAssistant()
    //*
    //* Purpose:
    //*     Update the MA assistants of the specified user with the passed list of MA
    //*     assistants.
    //*
    //* Parameters:
    //* user                   the user for whom MA Assistants are to be created
    //* assistantList          vector containing the userids of the MA Assistants.
    //******************************************************************************
    void updateMAAssistant( UserHandle user, java.util.Vector assistantList) throws OperationError;

    //******************************************************************************
    //* removeMAManager()
    //*
    //* Purpose:
    //*     Remove a MA manager from the Manager attribute of the specified user
    //*
    //* Parameters:
    //* user               the user for whom the Manager attribute is to be modified.
    //* manager            string containing userid of the MA manager which to
    //*                    be modified
    //******************************************************************************
    void removeMAManager( UserHandle user, String manager) throws OperationError;



    //******************************************************************************
    //* isMAAssistant()
    //*
    //* Purpose:
    //*     isMAAssitant checks to see if a specified user is an administrative
    //*     assistant.
    //******************************************************************************
    boolean isMAAssistant( UserHandle user) throws OperationError;

    //******************************************************************************
    //* isMAManager()
    //*
    //* Purpose:
    //*     isMAManager checks to see if a specified user is an administrative
    //*     manager.
    //******************************************************************************
    boolean isMAManager( UserHandle user) throws OperationError;

    
    //******************************************************************************
    //* getAllMAAssistants()
    //*                                                               
    //* Purpose:
    //*     getAllMAAssistant obtains all the Assissants of all the managers in the
    //*     managerList.
    //*                                                               
    //* Parameters:
    //* managerList      vector of strings representing the userids of the
    //*                  managers whose assistants using MA feature are to be
    //*                  obtained.
    //******************************************************************************
    java.util.Hashtable getAllMAAssistants( java.util.Vector managerList) throws OperationError;

    //******************************************************************************
    //* getMAAssistant() 
    //*                                                               
    //* Purpose:
    //*     getMAAssistant obtains all the MA assistants of the specified manager.
    //******************************************************************************
    java.util.Vector getMAAssistant( UserHandle user) throws OperationError;

    //******************************************************************************
    //* getAllMAManagers()
    //*                                                               
    //* Purpose:
    //*     getAllMAManagers obtains all the managers using MA features for which the
    //*     users in assistantList are assistants.
    //*                                                               
    //* Parameters:
    //* assistantList               reference to vector of assistant ids for
    //*                             which their managers using MA are to be found.
    //******************************************************************************
    java.util.Hashtable getAllMAManagers( java.util.Vector assistantList) throws OperationError;

    //******************************************************************************
    //* getMAManager()
    //*                                                               
    //* Purpose:
    //*     Get the manager attribute of the specified user
    //******************************************************************************
    java.util.Vector getMAManager( UserHandle user) throws OperationError;

    //******************************************************************************
    //* getMAManagerInfoBySimpleFilter()
    //*
    //* Parameters:
    //*     filterAttrs           Manager filter attributes
    //*     filterValues          Manager filter attribute values
    //******************************************************************************
    java.util.Vector getMAManagerInfoBySimpleFilter( java.util.Vector filterAttrs, java.util.Vector filterValues) throws OperationError;

    //******************************************************************************
    //* getMAAssistantInfoBySimpleFilter()
    //*
    //* Parameters:
    //*     filterAttrs           Assistant filter attributes
    //*     filterValues          Assistant filter attribute values
    //******************************************************************************
    java.util.Vector getMAAssistantInfoBySimpleFilter( java.util.Vector filterAttrs, java.util.Vector filterValues) throws OperationError;

    //******************************************************************************
    //* getPhoto()
    //*
    //* Purpose:
    //*     Returns a photo as a byte array
    //******************************************************************************
    byte[] getPhoto( UserHandle user) throws OperationError;

   }
