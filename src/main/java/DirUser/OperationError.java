/*
 * A checked exception carrying an integer code and a message, with a null message replaced by
 * "Message not found". The text is not passed to Exception, so getMessage returns null; read it
 * with getErrorMsg.
 */
package DirUser;

public class OperationError extends Exception {


    private int error;
    private String message = "";

    public OperationError(int e, String message){
        error = e;
        if(message != null)    
        this.message = new String(message);
        else  {
             this.message = new String("Message not found");
        }
    }

    public int getErrorCode(){
        return error;
    }
    public String getErrorMsg(){
        return message;
    }


}
