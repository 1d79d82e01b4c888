/*
 * Client proxy for the ITeiViaccessOrcaService interface: each method packs its arguments into a
 * BinIpcParameterStack, sends them through invokeCall under that interface name, and turns
 * ToiException codes 603, 604 and 605 into argument, precondition and no-data exceptions. Most
 * public requests are asynchronous: the method builds an operation from the operation manager, and
 * for requests that return a value it overrides readResult to fetch the reply with a matching
 * Get...Result call, then sends the request tagged with that operation's id. A few calls, for the
 * PIN code status, stored PIN code and security restriction status, run synchronously and return
 * their value directly. Event listeners share one observer, created and registered on the first
 * addEventListener and released when the last listener is removed. Nested structures and enums
 * hold decoded replies, and each enum is rebuilt from its wire integer by toEnum.
 */
package com.calbevel.kreatv.toi;

import com.google.gson.Gson;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shared service object, normally reached through getInstance. Each request method follows the
 * same contract: a protected method taking an int id sends the request, and a protected
 * Get...Result method pops the reply in a fixed field order. If that order is changed on one side
 * only, every later field is read from the wrong slot.
 */
public class TeiViaccessOrcaService extends ToiServiceBase {

   /**
    * Passed to the ToiServiceBase constructor as this service's name. It is separate from
    * ToiInterfaceName, which is sent with every call.
    */
   protected static final String TEIVIACCESSORCASERVICE_NAME = "ViaccessOrcaService";
   /**
    * Interface name passed as the second argument of every invokeCall in this class. Each remote
    * method name is paired with its own integer, 0 through 48 in file order, so a new method must
    * not reuse one.
    */
   protected static final String ToiInterfaceName = "ITeiViaccessOrcaService";

   /**
    * Created lazily by getInstance and never reset, so every caller shares the same observer field
    * and operation manager lookups.
    */
   private static TeiViaccessOrcaService instance;

   /**
    * Result kinds that each readResult override switches on to pick the Get...Result call that
    * decodes the reply. They describe the shape of the reply, not the request: OP_RESULT_STRING
    * serves five requests and OP_RESULT_LONG serves two. A resultId with no matching case leaves
    * the override's default value, such as an empty list or null.
    */
   protected static final int OP_RESULT_SOID = 0x00000001;
   protected static final int OP_RESULT_STRING = 0x00000002;
   protected static final int OP_RESULT_ACS_CLASS = 0x00000003;
   protected static final int OP_RESULT_FAC_BLOCK = 0x00000004;
   protected static final int OP_RESULT_FAC_DATA = 0x00000005;
   protected static final int OP_RESULT_LONG = 0x00000006;
   protected static final int OP_RESULT_PREBOOKED_RANGE = 0x00000007;
   protected static final int OP_RESULT_TERMINAL_STATE = 0x00000008;
   protected static final int OP_RESULT_TERMINAL_INFO = 0x00000009;
   protected static final int OP_RESULT_VCS_CLASS = 0x0000000A;
   protected static final int OP_RESULT_VERSION_INFO = 0x0000000B;
   protected static final int OP_RESULT_RIGHT_ACQUISITION_STATE_INFO = 0x0000000C;
   protected static final int OP_RESULT_TERMINAL_NETWORK_STATE_INFO = 0x0000000D;
   protected static final int OP_RESULT_ACCESS_CONDITION_INFO = 0x0000000E;
   protected static final int OP_RESULT_TERMINAL_ACTIVATION_STATE_INFO = 0x0000000F;
   protected static final int OP_RESULT_TERMINAL_NETWORK_STATE_INFO_EX = 0x00000010;

   /**
    * Public status values running consecutively from 0x01 to 0x17, so each name maps to exactly
    * one number.
    */
   public static final int OP_ERROR_ARRAY_TOO_SMALL_STATUS = 0x00000001;
   public static final int OP_ERROR_WRONG_PIN_CODE_STATUS = 0x00000002;
   public static final int OP_ERROR_LOCKED_PIN_CODE_STATUS = 0x00000003;
   public static final int OP_ERROR_MAX_CHANGES_PIN_CODE_STATUS = 0x00000004;
   public static final int OP_ERROR_FORBIDDEN_PIN_CODE_STATUS = 0x00000005;
   public static final int OP_ERROR_INVALID_MATURITY_RATING_STATUS = 0x00000006;
   public static final int OP_ERROR_WRONG_SLOT_STATUS = 0x00000007;
   public static final int OP_ERROR_WRONG_SOID_STATUS = 0x00000008;
   public static final int OP_ERROR_OPERATION_NOT_ACCEPTED_STATUS = 0x00000009;
   public static final int OP_ERROR_RESERVED_STATUS = 0x0000000A;
   public static final int OP_ERROR_NO_ITEM_FOUND_STATUS = 0x0000000B;
   public static final int OP_ERROR_INFO_NOT_AVAILABLE_STATUS = 0x0000000C;
   public static final int OP_ERROR_WRONG_ACS_ID_STATUS = 0x0000000D;
   public static final int OP_ERROR_RESOURCE_BUSY_STATUS = 0x0000000E;
   public static final int OP_ERROR_OPERATING_ERROR_STATUS = 0x0000000F;
   public static final int OP_ERROR_VOD_NO_RIGHTS_STATUS = 0x00000010;
   public static final int OP_ERROR_CONNECTION_ERROR_STATUS = 0x00000011;
   public static final int OP_ERROR_WRONG_ACTIVATION_CODE_STATUS = 0x00000012;
   public static final int OP_ERROR_ACTIVATION_ERROR_STATUS = 0x00000013;
   public static final int OP_ERROR_TERMINAL_NOT_ACTIVATED_STATUS = 0x00000014;
   public static final int OP_ERROR_UNKNOWN_STATUS = 0x00000015;
   public static final int OP_ERROR_WRONG_INSTANCE_ID_STATUS = 0x00000016;
   public static final int OP_ERROR_NO_STB_ID_STATUS = 0x00000017;

   /**
    * Holds the single observer shared by all event listeners. It is null until the first
    * addEventListener and set back to null once removeEventListener removes the last listener, so
    * its null state shows whether a registration is live.
    */
   protected TeiViaccessOrcaObserver observer = null;

   /**
    * Protected, so instances come from getInstance or from subclasses. The name constant goes to
    * the base class before any call is made.
    */
   protected TeiViaccessOrcaService() {
      super(TEIVIACCESSORCASERVICE_NAME);
   }

   /**
    * Synchronized on the class, so two threads making the first call cannot create two instances.
    * After that it always returns the same object.
    */
   public synchronized static TeiViaccessOrcaService getInstance() {
      if(instance == null) {
         instance = new TeiViaccessOrcaService();
      }
      return instance;
   }


   /**
    * Asks the remote side for an operation manager address and wraps it in a ToiOperationManager.
    * The input stack is empty because GetOperationManager takes no arguments. If the call throws a
    * ToiException, the trace is printed and output stays null, so the method returns null. It also
    * returns null if popping the address fails. Every asynchronous method below passes whatever
    * this returns, null included, straight to its operation constructor.
    */
   protected ToiOperationManager getOperationManager() {
      BinIpcParameterStack input = new BinIpcParameterStack();
      BinIpcParameterStack output = null;

      try {
         // The value 0 is this call's own integer in the 0 to 48 sequence used across the
         // interface.
         output = invokeCall(input, ToiInterfaceName, "GetOperationManager", 0);
      } catch (ToiException e) {
         e.printStackTrace();
      }

      JSONObject jsonMessage = new JSONObject();
      if(output != null) {
         try {
            // The reply carries one String. Popping it is the only step that can throw inside this
            // try.
            String address = output.pop_String();

            jsonMessage.put("address", address);
            return new ToiOperationManager(address);
         } catch (Exception e) {
            e.printStackTrace();
            return null;
         }
      } else {
         return null;
      }
   }

   /**
    * Reply values for getPinCodeStatus. Each constant keeps its wire integer in mValue, and toEnum
    * maps an integer back to a constant.
    */
   public enum TeiPinCodeStatus {
      PIN_CODE_STATUS_OK(0x00000000),
      PIN_CODE_STATUS_RESET(0x00000001);

      private int mValue;

      TeiPinCodeStatus(int aValue) {
         mValue = aValue;
      }

      public int getValue() {
         return mValue;
      }

      /**
       * Scans values() linearly and returns the first constant whose mValue equals the argument.
       * For example, 1 gives PIN_CODE_STATUS_RESET, while 2 matches nothing and throws a plain
       * Exception with the message "Unsupported enum value:2". Because the exception is checked,
       * callers must catch it or declare it.
       */
      public static TeiPinCodeStatus toEnum(int value) throws Exception {
         for(TeiPinCodeStatus status : TeiPinCodeStatus.values()) {
            if(status.mValue == value) {
               return status;
            }
         }
         throw new Exception("Unsupported enum value:" + value);
      }

   }

   /**
    * Synchronous query: it sends no arguments and decodes one int into TeiPinCodeStatus. Only
    * exception code 604 is rethrown, as ToiInvalidPreconditionException. Any other ToiException is
    * swallowed with output left null, so the method returns null. An integer outside the enum also
    * returns null, because toEnum throws inside the try.
    */
   public TeiPinCodeStatus getPinCodeStatus() throws ToiInvalidPreconditionException {
      BinIpcParameterStack input = new BinIpcParameterStack();
      BinIpcParameterStack output = null;

      try {
         output = invokeCall(input, ToiInterfaceName, "GetPinCodeStatus", 1);
      } catch (ToiException e) {
         if(e.getExceptionCode() == 604)
            throw ToiException.ConvertToToiInvalidPreconditionException(e.getMessage());
      }

      JSONObject jsonMessage = new JSONObject();
      if(output != null) {
         try {
             // For example, a reply of 0 becomes PIN_CODE_STATUS_OK and 1 becomes
             // PIN_CODE_STATUS_RESET. Any other value throws and leads to the null return below.
             TeiPinCodeStatus status = TeiPinCodeStatus.toEnum(output.pop_int());

             jsonMessage.put("status", status.getValue());
             return status;
         } catch (Exception e) {
            e.printStackTrace();
            return null;
         }
      } else {
         return null;
      }
   }

   @SuppressWarnings("unchecked")
   protected List<String> getSoidResult(int id) throws ToiInvalidArgumentException , ToiNoDataException{
      BinIpcParameterStack input = new BinIpcParameterStack();
      BinIpcParameterStack output = null;

      input.push_int(id);
      try {
         output = invokeCall(input, ToiInterfaceName, "GetSoidResult", 2);
      } catch (ToiException e) {
         if(e.getExceptionCode() == 603)
            throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
         else if(e.getExceptionCode() == 605)
            throw ToiException.ConvertToToiNoDataException(e.getMessage());
      }

      // Starts as an empty list so that no-output and failure paths return an empty list, never
      // null.
      List<String> soidList = new ArrayList<String>();
      JSONObject jsonMessage = new JSONObject();
      if(output != null) {
         try {
             // Strings collect in a local list that replaces soidList only after every pop and the
             // Gson conversion succeed. A failure partway through therefore returns the empty
             // list, not a partial one.
             List<String> list = new ArrayList<String>();
             // For example, a count of 2 is followed by two pop_String calls. A count of 0, or a
             // negative count, skips the loop and yields an empty list.
             int count = output.pop_int();
             for(int i=0;i<count;i++) {
                                   list.add(output.pop_String());
                               }

             Gson gson = new Gson();
             String json = gson.toJsonTree(list).getAsJsonArray().toString();
             jsonMessage.put("soidList",new org.json.JSONArray(json));
             soidList = list;

         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      return soidList;
   }

   /**
    * Sends the SOID list request tagged with the operation id; the reply is collected later
    * through getSoidResult. Code 603 becomes ToiInvalidArgumentException. Any other ToiException
    * is wrapped in the unchecked UndeclaredThrowableException, so it propagates to the public
    * caller without a throws clause.
    */
   protected void getSoidList(int id) throws ToiInvalidArgumentException {
      BinIpcParameterStack input = new BinIpcParameterStack();

      input.push_int(id);
      try {
         invokeCall(input, ToiInterfaceName, "GetSoidList", 3);
      } catch (ToiException e) {
         if(e.getExceptionCode() == 603)
            throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
         else throw new UndeclaredThrowableException(e);
      }
   }

   /**
    * Builds the operation first so that it has an id, then sends the request under that id.
    * readResult later uses the same id to fetch the matching reply. If the request throws, the
    * exception leaves this method and the operation is never returned to the caller.
    */
   public IToiAsynchronousResultOperation<List<String>> getSoidList(IToiAsynchronousResultOperationListener<List<String>> listener) throws ToiInvalidArgumentException {
      ToiOperationManager operationManager = getOperationManager();
      // The anonymous subclass binds the operation manager and the caller's listener. The result
      // type List<String> matches what getSoidResult returns.
      ToiAsynchronousResultOperation<List<String>> operation = new ToiAsynchronousResultOperation<List<String>>(operationManager, listener) {

         @Override
         protected List<String> readResult(int resultId) {
             List<String> result = new ArrayList<String>();

             switch(resultId) {
             case TeiViaccessOrcaService.OP_RESULT_SOID: {
                              try {
                                              // TeiViaccessOrcaService.this reaches the outer
                                              // service from inside the anonymous class. getId()
                                              // is this operation's id, the same value that
                                              // getSoidList(int) sent.
                                              result = TeiViaccessOrcaService.this.getSoidResult(getId());
                                      } catch (ToiException e) {
                                              e.printStackTrace();
                                              // A ToiInvalidArgumentException or
                                              // ToiNoDataException from the fetch is printed, and
                                              // the empty default is delivered instead of an
                                              // exception.
                                              return result;
                                      }
                  } break;
             }

             return result;
         }

      };

      // This must come after the operation is constructed, because the request carries
      // operation.getId(). Sending first would leave the reply with no id to match.
      getSoidList(operation.getId());

      return operation;
   }

   @SuppressWarnings("unused")
   protected String getStringResult(int id) throws ToiInvalidArgumentException, ToiNoDataException {
      BinIpcParameterStack input = new BinIpcParameterStack();
      BinIpcParameterStack output = null;

      input.push_int(id);
      try {
         output = invokeCall(input, ToiInterfaceName, "GetStringResult", 4);
      } catch (ToiException e) {
         if(e.getExceptionCode() == 603)
            throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
         else if(e.getExceptionCode() == 605)
            throw ToiException.ConvertToToiNoDataException(e.getMessage());
      }

      String retval = null;
      JSONObject jsonMessage = new JSONObject();
      if(output != null) {
         try {
             retval = output.pop_String();

             jsonMessage.put("result", retval);
         } catch (Exception e) {
            e.printStackTrace();
            return null;
         }
      }

      return retval;
   }

   /**
    * Asynchronous label lookup for one soid. The operation is created first and the request sent
    * second, so the reply can be read by id. The listener receives null if the reply kind is not
    * OP_RESULT_STRING or the fetch fails.
    */
   public IToiAsynchronousResultOperation<String> getLabel(IToiAsynchronousResultOperationListener<String> listener, String soid) throws ToiInvalidArgumentException {
      ToiOperationManager operationManager = getOperationManager();
      ToiAsynchronousResultOperation<String> operation = new ToiAsynchronousResultOperation<String>(operationManager, listener) {

         @Override
         protected String readResult(int resultId) {
             String result = null;

             switch(resultId) {
             case TeiViaccessOrcaService.OP_RESULT_STRING: {
                             try {
                                              result = TeiViaccessOrcaService.this.getStringResult(getId());
                                      } catch (ToiException e) {
                                              e.printStackTrace();
                                              return result;
                                      }
                  } break;
             }

             return result;
         }

      };

      // Sends the id and soid that getLabel(int, String) pushes, in that order.
      getLabel(operation.getId(), soid);

      return operation;
   }

   /**
    * Pushes the id first and then the soid, the argument order the remote GetLabel expects. Code
    * 603 becomes ToiInvalidArgumentException. Other codes are wrapped in
    * UndeclaredThrowableException.
    */
   protected void getLabel(int id, String soid) throws ToiInvalidArgumentException{
      BinIpcParameterStack input = new BinIpcParameterStack();

      input.push_int(id);
      input.push_String(soid);
      try {
         invokeCall(input, ToiInterfaceName, "GetLabel", 5);
      } catch (ToiException e) {
         if(e.getExceptionCode() == 603)
            throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
         else throw new UndeclaredThrowableException(e);
      }
   }

   /**
    * Date triple shared by many replies. Every reader in this class pops it as short day, short
    * month, int year, in that order, so a new reader that decodes a TeiDate must keep that
    * sequence.
    */
   public static class TeiDate extends ToiStructureBase {
      public short  day;
      public short  month;
      public int  year;

      /**
       * Deserializes with Gson, so the JSON keys must be day, month and year, matching the field
       * names.
       */
      protected static TeiDate Builder(String jsonMessage){
         return new Gson().fromJson(jsonMessage, TeiDate.class);
      }
   }

   /**
    * One access-class entry. The dates are preallocated so readers can assign day, month and year
    * directly without creating a TeiDate first.
    */
   public static class TeiAcsClass extends ToiStructureBase {
      public TeiDate  beginDate = new TeiDate();
      public TeiDate  endDate = new TeiDate();
      public List<String>  classIds = new ArrayList<String>();

      /**
       * Gson rebuilds the nested dates and the classIds list from JSON keys that match the field
       * names.
       */
      protected static TeiAcsClass Builder(String jsonMessage){
         return new Gson().fromJson(jsonMessage, TeiAcsClass.class);
      }
   }

   @SuppressWarnings("unchecked")
   protected List<TeiAcsClass> getAcsClassResult(int id) throws ToiInvalidArgumentException , ToiNoDataException{
      BinIpcParameterStack input = new BinIpcParameterStack();
      BinIpcParameterStack output = null;

      input.push_int(id);
      try {
         output = invokeCall(input, ToiInterfaceName, "GetAcsClassResult", 6,30000);
      } catch (ToiException e) {
         if(e.getExceptionCode() == 603)
            throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
         else if(e.getExceptionCode() == 605)
            throw ToiException.ConvertToToiNoDataException(e.getMessage());
      }

      List<TeiAcsClass> acsClassList = new ArrayList<TeiAcsClass>();
      JSONObject jsonMessage = new JSONObject();
      if(output != null) {
         try {
             // Entries go into a local list that becomes the result only after the whole reply and
             // the Gson conversion succeed. A decode error partway through therefore yields an
             // empty list, not a truncated one.
             List<TeiAcsClass> list = new ArrayList<TeiAcsClass>();
             int count = output.pop_int();
             for(int i=0;i<count;i++) {
                                   TeiAcsClass tac = new TeiAcsClass();
                                   tac.classIds = new ArrayList<String>();
                                   // This is the per-entry inner count, read right after the outer
                                   // loop starts. A value of 0 means no class ids, and the date
                                   // fields follow immediately.
                                   int count2 = output.pop_int();
                                     for(int j=0;j<count2;j++) {
                                           tac.classIds.add(output.pop_String());
                                     }
                                   // endDate comes off the stack before beginDate. Swapping these
                                   // six pops would exchange the two dates without any error.
                                   tac.endDate.day = output.pop_short();
                                   tac.endDate.month = output.pop_short();
                                   tac.endDate.year = output.pop_int();
                                   tac.beginDate.day = output.pop_short();
                                   tac.beginDate.month = output.pop_short();
                                   tac.beginDate.year = output.pop_int();
                                   list.add(tac);
                               }

             Gson gson = new Gson();
             String json = gson.toJsonTree(list).getAsJsonArray().toString();
             jsonMessage.put("acsClassList",new org.json.JSONArray(json));
             acsClassList = list;

         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      return acsClassList;
   }

   /**
    * Sends the id and soid for an access-class subscription query. The reply is read by
    * getAcsClassResult once readResult gets OP_RESULT_ACS_CLASS. Code 603 becomes
    * ToiInvalidArgumentException, and other codes become UndeclaredThrowableException.
    */
   protected void getClassSubscription(int id, String soid) throws ToiInvalidArgumentException{
      BinIpcParameterStack input = new BinIpcParameterStack();

      input.push_int(id);
      input.push_String(soid);
      try {
         invokeCall(input, ToiInterfaceName, "GetClassSubscription", 7);
      } catch (ToiException e) {
         if(e.getExceptionCode() == 603)
            throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
         else throw new UndeclaredThrowableException(e);
      }
   }

   /**
    * Builds the operation and then sends the request under its id. The listener gets the decoded
    * list, or an empty list if the result kind differs or the fetch throws.
    */
   public IToiAsynchronousResultOperation<List<TeiAcsClass>> getClassSubscription(IToiAsynchronousResultOperationListener<List<TeiAcsClass>> listener, String soid) throws ToiInvalidArgumentException {
      ToiOperationManager operationManager = getOperationManager();
      ToiAsynchronousResultOperation<List<TeiAcsClass>> operation = new ToiAsynchronousResultOperation<List<TeiAcsClass>>(operationManager, listener) {

         @Override
         protected List<TeiAcsClass> readResult(int resultId) {
             // An empty list, not null, is the fallback for any result kind other than
             // OP_RESULT_ACS_CLASS.
             List<TeiAcsClass> result = new ArrayList<TeiAcsClass>();

             switch(resultId) {
             case TeiViaccessOrcaService.OP_RESULT_ACS_CLASS: {
                              try {
                                              result = TeiViaccessOrcaService.this.getAcsClassResult(getId());
                                      } catch (ToiException e) {
                                              e.printStackTrace();
                                              return result;
                                      }
                  } break;
             }

             return result;
         }

      };

      getClassSubscription(operation.getId(), soid);

      return operation;
   }

   /**
    * Has the same fields and wire layout as TeiAcsClass but is a separate type returned by the VCS
    * subscription query.
    */
   public static class TeiVcsClass extends ToiStructureBase {
      public TeiDate  beginDate = new TeiDate();
      public TeiDate  endDate = new TeiDate();
      public List<String>  classIds = new ArrayList<String>();

      protected static TeiVcsClass Builder(String jsonMessage){
         return new Gson().fromJson(jsonMessage, TeiVcsClass.class);
      }
   }

   @SuppressWarnings("unchecked")
   protected List<TeiVcsClass> getVcsClassResult(int id) throws ToiInvalidArgumentException , ToiNoDataException{
      BinIpcParameterStack input = new BinIpcParameterStack();
      BinIpcParameterStack output = null;

      input.push_int(id);
      try {
         output = invokeCall(input, ToiInterfaceName, "GetVcsClassResult", 8);
      } catch (ToiException e) {
         if(e.getExceptionCode() == 603)
            throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
         else if(e.getExceptionCode() == 605)
            throw ToiException.ConvertToToiNoDataException(e.getMessage());
      }

      List<TeiVcsClass> vcsClassList = new ArrayList<TeiVcsClass>();
      JSONObject jsonMessage = new JSONObject();
      if(output != null) {
         try {
             // Assigned to vcsClassList only after the loop and the JSON step finish, so partial
             // data is never returned.
             List<TeiVcsClass> list = new ArrayList<TeiVcsClass>();
             int count = output.pop_int();
             for(int i=0;i<count;i++) {
                                   TeiVcsClass tvc = new TeiVcsClass();
                                   tvc.classIds = new ArrayList<String>();
                                   int count2 = output.pop_int();
                                     for(int j=0;j<count2;j++) {
                                           tvc.classIds.add(output.pop_String());
                                     }
                                   // End date first, then begin date, the same order as the ACS
                                   // reader.
                                   tvc.endDate.day = output.pop_short();
                                   tvc.endDate.month = output.pop_short();
                                   tvc.endDate.year = output.pop_int();
                                   tvc.beginDate.day = output.pop_short();
                                   tvc.beginDate.month = output.pop_short();
                                   tvc.beginDate.year = output.pop_int();
                                   list.add(tvc);
                               }

             Gson gson = new Gson();
             String json = gson.toJsonTree(list).getAsJsonArray().toString();
             jsonMessage.put("vcsClassList",new org.json.JSONArray(json));
             vcsClassList = list;

         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      return vcsClassList;
   }

   /**
    * Pushes the id and then the soid for the VCS subscription query. Codes are handled as in the
    * other request methods: 603 becomes an argument exception, and everything else becomes
    * UndeclaredThrowableException.
    */
   protected void getVcsClassSubscription(int id, String soid) throws ToiInvalidArgumentException{
      BinIpcParameterStack input = new BinIpcParameterStack();

      input.push_int(id);
      input.push_String(soid);
      try {
         invokeCall(input, ToiInterfaceName, "GetVcsClassSubscription", 9);
      } catch (ToiException e) {
         if(e.getExceptionCode() == 603)
            throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
         else throw new UndeclaredThrowableException(e);
      }
   }

   /**
    * Pairs the request with a readResult that accepts only OP_RESULT_VCS_CLASS. Any other result
    * kind, or a fetch exception, delivers an empty list.
    */
   public IToiAsynchronousResultOperation<List<TeiVcsClass>> getVcsClassSubscription(IToiAsynchronousResultOperationListener<List<TeiVcsClass>> listener, String soid) throws ToiInvalidArgumentException {
      ToiOperationManager operationManager = getOperationManager();
      ToiAsynchronousResultOperation<List<TeiVcsClass>> operation = new ToiAsynchronousResultOperation<List<TeiVcsClass>>(operationManager, listener) {

         @Override
         protected List<TeiVcsClass> readResult(int resultId) {
             List<TeiVcsClass> result = new ArrayList<TeiVcsClass>();

             switch(resultId) {
             case TeiViaccessOrcaService.OP_RESULT_VCS_CLASS: {
                              try {
                                              result = TeiViaccessOrcaService.this.getVcsClassResult(getId());
                                      } catch (ToiException e) {
                                              e.printStackTrace();
                                              return result;
                                      }
                  } break;
             }

             return result;
         }

      };

      getVcsClassSubscription(operation.getId(), soid);

      return operation;
   }

   /**
    * One block from the FAC list. np1 and np2 are the values a caller later passes to getFacData
    * to fetch that block's data.
    */
   public static class TeiFacBlock extends ToiStructureBase {
      public TeiDate  date = new TeiDate();
      public boolean  isDateValid;
      public String  np2;
      public String  np1;

      protected static TeiFacBlock Builder(String jsonMessage){
         return new Gson().fromJson(jsonMessage, TeiFacBlock.class);
      }
   }

   @SuppressWarnings("unchecked")
   protected List<TeiFacBlock> getFacBlockResult(int id) throws ToiInvalidArgumentException , ToiNoDataException{
      BinIpcParameterStack input = new BinIpcParameterStack();
      BinIpcParameterStack output = null;

      input.push_int(id);
      try {
         output = invokeCall(input, ToiInterfaceName, "GetFacBlockResult", 10,30000);
      } catch (ToiException e) {
         if(e.getExceptionCode() == 603)
            throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
         else if(e.getExceptionCode() == 605)
            throw ToiException.ConvertToToiNoDataException(e.getMessage());
      }

      List<TeiFacBlock> blockList = new ArrayList<TeiFacBlock>();
      JSONObject jsonMessage = new JSONObject();
      if(output != null) {
         try {
             List<TeiFacBlock> list = new ArrayList<TeiFacBlock>();
             int count = output.pop_int();
             for(int i=0;i<count;i++) {
                                   TeiFacBlock block = new TeiFacBlock();
                                   block.date.day = output.pop_short();
                                   block.date.month = output.pop_short();
                                   block.date.year = output.pop_int();
                                   // The date fields are filled even when isDateValid is false.
                                   // Callers should check the flag before trusting day, month or
                                   // year.
                                   block.isDateValid = output.pop_boolean();
                                   // np2 is popped before np1, although getFacData takes np1
                                   // before np2. Keep the two orders separate when editing either
                                   // one.
                                   block.np2 = output.pop_String();
                                   block.np1 = output.pop_String();
                                   list.add(block);
                               }

             Gson gson = new Gson();
             String json = gson.toJsonTree(list).getAsJsonArray().toString();
             jsonMessage.put("facList",new org.json.JSONArray(json));
             blockList = list;

         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      return blockList;
   }

   /**
    * Requests the FAC list for a soid under the operation id. Code 603 becomes
    * ToiInvalidArgumentException, and other codes become UndeclaredThrowableException.
    */
   protected void getFacList(int id, String soid) throws ToiInvalidArgumentException{
      BinIpcParameterStack input = new BinIpcParameterStack();

      input.push_int(id);
      input.push_String(soid);
      try {
         invokeCall(input, ToiInterfaceName, "GetFacList", 11);
      } catch (ToiException e) {
         if(e.getExceptionCode() == 603)
            throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
         else throw new UndeclaredThrowableException(e);
      }
   }

   /**
    * Creates the operation, then sends the request. readResult decodes blocks only for
    * OP_RESULT_FAC_BLOCK and otherwise delivers an empty list.
    */
   public IToiAsynchronousResultOperation<List<TeiFacBlock>> getFacList(IToiAsynchronousResultOperationListener<List<TeiFacBlock>> listener, String soid) throws ToiInvalidArgumentException {
      ToiOperationManager operationManager = getOperationManager();
      ToiAsynchronousResultOperation<List<TeiFacBlock>> operation = new ToiAsynchronousResultOperation<List<TeiFacBlock>>(operationManager, listener) {

         @Override
         protected List<TeiFacBlock> readResult(int resultId) {
             List<TeiFacBlock> result = new ArrayList<TeiFacBlock>();

             switch(resultId) {
             case TeiViaccessOrcaService.OP_RESULT_FAC_BLOCK: {
                              try {
                                              result = TeiViaccessOrcaService.this.getFacBlockResult(getId());
                                      } catch (ToiException e) {
                                              e.printStackTrace();
                                              return result;
                                      }
                  } break;
             }

             return result;
         }

      };

      getFacList(operation.getId(), soid);

      return operation;
   }

   /**
    * Decodes raw FAC data as an int length followed by a binary vector of that many bytes, using
    * pop_binaryvector(count). The extra 30000 argument is passed here too. If output is null or
    * decoding throws, it returns an empty byte list, so an empty result cannot be told apart from
    * a failure.
    */
   protected List<Byte> getFacDataResult(int id) throws ToiInvalidArgumentException , ToiNoDataException{
      BinIpcParameterStack input = new BinIpcParameterStack();
      BinIpcParameterStack output = null;

      input.push_int(id);
      try {
         output = invokeCall(input, ToiInterfaceName, "GetFacDataResult", 12,30000);
      } catch (ToiException e) {
         if(e.getExceptionCode() == 603)
            throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
         else if(e.getExceptionCode() == 605)
            throw ToiException.ConvertToToiNoDataException(e.getMessage());
      }

      List<Byte> retval = new ArrayList<Byte>();
      JSONObject jsonMessage = new JSONObject();
      if(output != null) {
         try {
             int count = output.pop_int();
             List<Byte> retvalTmp = output.pop_binaryvector(count);
             jsonMessage.put("facData",retvalTmp);
             retval = retvalTmp;

         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      return retval;
    }

   /**
    * Pushes the id, soid, np1 and np2 in that order. np1 and np2 usually come from a TeiFacBlock,
    * but notice that the block reader pops them in the opposite order.
    */
   protected void getFacData(int id, String soid, String np1, String np2) throws ToiInvalidArgumentException{
      BinIpcParameterStack input = new BinIpcParameterStack();

      input.push_int(id);
      input.push_String(soid);
      input.push_String(np1);
      input.push_String(np2);
      try {
         invokeCall(input, ToiInterfaceName, "GetFacData", 13);
      } catch (ToiException e) {
         if(e.getExceptionCode() == 603)
            throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
         else throw new UndeclaredThrowableException(e);
      }
   }

   /**
    * Asynchronous FAC data fetch. Only OP_RESULT_FAC_DATA leads to getFacDataResult, and every
    * other case delivers an empty List<Byte>.
    */
   public IToiAsynchronousResultOperation<List<Byte>> getFacData(IToiAsynchronousResultOperationListener<List<Byte>> listener, String soid, String np1, String np2) throws ToiInvalidArgumentException {
      ToiOperationManager operationManager = getOperationManager();
      ToiAsynchronousResultOperation<List<Byte>> operation = new ToiAsynchronousResultOperation<List<Byte>>(operationManager, listener) {

         @Override
         protected List<Byte> readResult(int resultId) {
             List<Byte> result = new ArrayList<Byte>();

             switch(resultId) {
             case TeiViaccessOrcaService.OP_RESULT_FAC_DATA: {
                              try {
                                              result = TeiViaccessOrcaService.this.getFacDataResult(getId());
                                      } catch (ToiException e) {
                                              e.printStackTrace();
                                              return result;
                                      }
                  } break;
             }

             return result;
         }

      };

      getFacData(operation.getId(), soid, np1, np2);

      return operation;
   }

   /**
    * Decodes one int reply for OP_RESULT_LONG, which getAgeRating and getRemainingPincodeAttempts
    * share. It returns 0 when output is null or the pop fails, so a real value of 0 looks the same
    * as a failure. Codes 603 and 605 are rethrown as argument and no-data exceptions.
    */
   protected int getLongResult(int id) throws ToiInvalidArgumentException , ToiNoDataException {
      BinIpcParameterStack input = new BinIpcParameterStack();
      BinIpcParameterStack output = null;

      input.push_int(id);
      try {
         output = invokeCall(input, ToiInterfaceName, "GetLongResult", 14);
      } catch (ToiException e) {
         if(e.getExceptionCode() == 603)
            throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
         else if(e.getExceptionCode() == 605)
            throw ToiException.ConvertToToiNoDataException(e.getMessage());
      }

      int retval = 0;
      JSONObject jsonMessage = new JSONObject();
      if(output != null) {
         try {
             retval = output.pop_int();

             jsonMessage.put("result", retval);
         } catch (Exception e) {
            e.printStackTrace();
            return 0;
         }
      }

      return retval;
    }

   /**
    * Sends only the operation id, because the age rating query has no other argument. Code 603
    * becomes ToiInvalidArgumentException, and other codes become UndeclaredThrowableException.
    */
   protected void getAgeRating(int id) throws ToiInvalidArgumentException{
      BinIpcParameterStack input = new BinIpcParameterStack();

      input.push_int(id);
      try {
         invokeCall(input, ToiInterfaceName, "GetAgeRating", 15);
      } catch (ToiException e) {
         if(e.getExceptionCode() == 603)
            throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
         else throw new UndeclaredThrowableException(e);
      }
   }

   /**
    * Returns an operation typed as Integer. readResult boxes the int from getLongResult, so the
    * listener receives 0 rather than null when no value arrives.
    */
   public IToiAsynchronousResultOperation<Integer> getAgeRating(IToiAsynchronousResultOperationListener<Integer> listener) throws ToiInvalidArgumentException {
      ToiOperationManager operationManager = getOperationManager();
      ToiAsynchronousResultOperation<Integer> operation = new ToiAsynchronousResultOperation<Integer>(operationManager, listener) {

         @Override
         protected Integer readResult(int resultId) {
             // The primitive 0 is autoboxed on return, so an unmatched result kind delivers
             // Integer 0.
             int result = 0;

             switch(resultId) {
             case TeiViaccessOrcaService.OP_RESULT_LONG: {
                              try {
                                              result = TeiViaccessOrcaService.this.getLongResult(getId());
                                      } catch (ToiException e) {
                                              e.printStackTrace();
                                              return result;
                                      }
                  } break;
             }

             return result;
         }

      };

      getAgeRating(operation.getId());

      return operation;
   }

   /**
    * Pushes the id, then the maturity rating agreement string, then the rating int. The remote
    * SetAgeRating reads them in that order.
    */
   protected void setAgeRating(int id, String maturityRatingAgreement, int rating) throws ToiInvalidArgumentException{
      BinIpcParameterStack input = new BinIpcParameterStack();

      input.push_int(id);
      input.push_String(maturityRatingAgreement);
      input.push_int(rating);
      try {
         invokeCall(input, ToiInterfaceName, "SetAgeRating", 16);
      } catch (ToiException e) {
         if(e.getExceptionCode() == 603)
            throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
         else throw new UndeclaredThrowableException(e);
      }
   }

   /**
    * Uses a plain ToiAsynchronousOperation with no readResult override, because setting the rating
    * produces no value to decode. The listener only learns the outcome of the operation.
    */
   public IToiAsynchronousOperation setAgeRating(IToiAsynchronousOperationListener listener, String maturityRatingAgreement, int rating) throws ToiInvalidArgumentException {
      ToiOperationManager operationManager = getOperationManager();
      ToiAsynchronousOperation operation = new ToiAsynchronousOperation(operationManager, listener);

      setAgeRating(operation.getId(), maturityRatingAgreement, rating);

      return operation;
   }

   /**
    * One prebooked range, with max and min as ints.
    */
   public static class TeiPrebookedRange extends ToiStructureBase {
      public int  max;
      public int  min;

      protected static TeiPrebookedRange Builder(String jsonMessage){
         return new Gson().fromJson(jsonMessage, TeiPrebookedRange.class);
      }
   }

   @SuppressWarnings("unchecked")
   protected List<TeiPrebookedRange> getPrebookedRangeResult(int id) throws ToiInvalidArgumentException , ToiNoDataException{
      BinIpcParameterStack input = new BinIpcParameterStack();
      BinIpcParameterStack output = null;

      input.push_int(id);
      try {
         output = invokeCall(input, ToiInterfaceName, "GetPrebookedRangeResult", 17,30000);
      } catch (ToiException e) {
         if(e.getExceptionCode() == 603)
            throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
         else if(e.getExceptionCode() == 605)
            throw ToiException.ConvertToToiNoDataException(e.getMessage());
      }

      List<TeiPrebookedRange> preList = new ArrayList<TeiPrebookedRange>();
      JSONObject jsonMessage = new JSONObject();
      if(output != null) {
         try {
             List<TeiPrebookedRange> list = new ArrayList<TeiPrebookedRange>();
             int count = output.pop_int();
             for(int i=0;i<count;i++) {
                                   TeiPrebookedRange range = new TeiPrebookedRange();
                                   // max is read before min. Swapping the pops would silently
                                   // invert every range.
                                   range.max = output.pop_int();
                                   range.min = output.pop_int();
                                   list.add(range);
                               }

             Gson gson = new Gson();
             String json = gson.toJsonTree(list).getAsJsonArray().toString();
             jsonMessage.put("prebookedList",new org.json.JSONArray(json));
             preList = list;

         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      return preList;
   }

   /**
    * Requests the prebooked ranges for a soid under the given id. Code 603 maps to
    * ToiInvalidArgumentException, and other codes are wrapped in UndeclaredThrowableException.
    */
   protected void getPrebookedList(int id, String soid) throws ToiInvalidArgumentException{
      BinIpcParameterStack input = new BinIpcParameterStack();

      input.push_int(id);
      input.push_String(soid);
      try {
         invokeCall(input, ToiInterfaceName, "GetPrebookedList", 18);
      } catch (ToiException e) {
         if(e.getExceptionCode() == 603)
            throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
         else throw new UndeclaredThrowableException(e);
      }
   }

   /**
    * Links the request to getPrebookedRangeResult through OP_RESULT_PREBOOKED_RANGE. Any other
    * result kind, or a fetch exception, delivers an empty list.
    */
   public IToiAsynchronousResultOperation<List<TeiPrebookedRange>> getPrebookedList(IToiAsynchronousResultOperationListener<List<TeiPrebookedRange>> listener, String soid) throws ToiInvalidArgumentException {
      ToiOperationManager operationManager = getOperationManager();
      ToiAsynchronousResultOperation<List<TeiPrebookedRange>> operation = new ToiAsynchronousResultOperation<List<TeiPrebookedRange>>(operationManager, listener) {

         @Override
         protected List<TeiPrebookedRange> readResult(int resultId) {
             List<TeiPrebookedRange> result = new ArrayList<TeiPrebookedRange>();

             switch(resultId) {
             case TeiViaccessOrcaService.OP_RESULT_PREBOOKED_RANGE: {
                              try {
                                              result = TeiViaccessOrcaService.this.getPrebookedRangeResult(getId());
                                      } catch (ToiException e) {
                                              e.printStackTrace();
                                              return result;
                                      }
                  } break;
             }

             return result;
         }

      };

      getPrebookedList(operation.getId(), soid);

      return operation;
   }

   /**
    * Pushes the id, then the old PIN, then the new PIN. Swapping the two strings would send the
    * new code as the old one.
    */
   protected void setPinCode(int id, String pinCodeOld, String pinCodeNew) throws ToiInvalidArgumentException{
      BinIpcParameterStack input = new BinIpcParameterStack();

      input.push_int(id);
      input.push_String(pinCodeOld);
      input.push_String(pinCodeNew);
      try {
         invokeCall(input, ToiInterfaceName, "SetPinCode", 19);
      } catch (ToiException e) {
         if(e.getExceptionCode() == 603)
            throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
         else throw new UndeclaredThrowableException(e);
      }
   }

   /**
    * Fire-and-wait PIN change with no decoded result. The listener is informed only through the
    * ToiAsynchronousOperation it was given.
    */
   public IToiAsynchronousOperation setPinCode(IToiAsynchronousOperationListener listener, String pinCodeOld, String pinCodeNew) throws ToiInvalidArgumentException {
      ToiOperationManager operationManager = getOperationManager();
      ToiAsynchronousOperation operation = new ToiAsynchronousOperation(operationManager, listener);

      setPinCode(operation.getId(), pinCodeOld, pinCodeNew);

      return operation;
   }

   /**
    * Sends only the id. The reply is an int read through the shared getLongResult.
    */
   protected void getRemainingPincodeAttempts(int id) throws ToiInvalidArgumentException{
      BinIpcParameterStack input = new BinIpcParameterStack();

      input.push_int(id);
      try {
         invokeCall(input, ToiInterfaceName, "GetRemainingPincodeAttempts", 20);
      } catch (ToiException e) {
         if(e.getExceptionCode() == 603)
            throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
         else throw new UndeclaredThrowableException(e);
      }
   }

   /**
    * Shares OP_RESULT_LONG and getLongResult with getAgeRating. A listener receives 0 both for no
    * remaining attempts and for a failed fetch.
    */
   public IToiAsynchronousResultOperation<Integer> getRemainingPincodeAttempts(IToiAsynchronousResultOperationListener<Integer> listener) throws ToiInvalidArgumentException {
      ToiOperationManager operationManager = getOperationManager();
      ToiAsynchronousResultOperation<Integer> operation = new ToiAsynchronousResultOperation<Integer>(operationManager, listener) {

         @Override
         protected Integer readResult(int resultId) {
             int result = 0;

             switch(resultId) {
             case TeiViaccessOrcaService.OP_RESULT_LONG: {
                              try {
                                              result = TeiViaccessOrcaService.this.getLongResult(getId());
                                      } catch (ToiException e) {
                                              e.printStackTrace();
                                              return result;
                                      }
                  } break;
             }

             return result;
         }

      };

      getRemainingPincodeAttempts(operation.getId());

      return operation;
   }

   /**
    * Terminal state reply values 0 to 3. toEnum rejects any other integer with a checked
    * Exception.
    */
   public enum TeiTerminalState {
      TERMINAL_STATE_NOT_ACTIVATED(0x00000000),
      TERMINAL_STATE_READY(0x00000001),
      TERMINAL_STATE_MEMORY_ERROR(0x00000002),
      TERMINAL_STATE_INVALIDATED(0x00000003);

      private int mValue;

      TeiTerminalState(int aValue) {
         mValue = aValue;
      }

      public int getValue() {
         return mValue;
      }

      public static TeiTerminalState toEnum(int value) throws Exception {
         for(TeiTerminalState aEnum : TeiTerminalState.values()) {
            if( aEnum.mValue == value) {
               return aEnum;
            }
         }
         throw new Exception("Unsupported enum value:" + value);
      }

   }

   /**
    * Decodes one int into TeiTerminalState. An integer with no matching constant, such as 4, makes
    * toEnum throw inside the try, so the method returns null. It also returns null when output is
    * null.
    */
   protected TeiTerminalState getTerminalStateResult(int id) throws ToiInvalidArgumentException , ToiNoDataException{
      BinIpcParameterStack input = new BinIpcParameterStack();
      BinIpcParameterStack output = null;

      input.push_int(id);
      try {
         output = invokeCall(input, ToiInterfaceName, "GetTerminalStateResult", 21);
      } catch (ToiException e) {
         if(e.getExceptionCode() == 603)
            throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
         else if(e.getExceptionCode() == 605)
            throw ToiException.ConvertToToiNoDataException(e.getMessage());
      }

      TeiTerminalState retval = null;
      JSONObject jsonMessage = new JSONObject();
      if(output != null) {
         try {
             retval = TeiTerminalState.toEnum(output.pop_int());

             jsonMessage.put("state", retval.getValue());
         } catch (Exception e) {
            e.printStackTrace();
            return null;
         }
      }

      return retval;
    }

   /**
    * Requests the terminal state under the operation id. Code 603 becomes
    * ToiInvalidArgumentException, and other codes become UndeclaredThrowableException.
    */
   protected void getTerminalState(int id) throws ToiInvalidArgumentException{
      BinIpcParameterStack input = new BinIpcParameterStack();

      input.push_int(id);
      try {
         invokeCall(input, ToiInterfaceName, "GetTerminalState", 22);
      } catch (ToiException e) {
         if(e.getExceptionCode() == 603)
            throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
         else throw new UndeclaredThrowableException(e);
      }
   }

   /**
    * The listener receives a TeiTerminalState, or null when the result kind is not
    * OP_RESULT_TERMINAL_STATE, the fetch throws, or the value is unknown.
    */
   public IToiAsynchronousResultOperation<TeiTerminalState> getTerminalState(IToiAsynchronousResultOperationListener<TeiTerminalState> listener) throws ToiInvalidArgumentException {
      ToiOperationManager operationManager = getOperationManager();
      ToiAsynchronousResultOperation<TeiTerminalState> operation = new ToiAsynchronousResultOperation<TeiTerminalState>(operationManager, listener) {

         @Override
         protected TeiTerminalState readResult(int resultId) {
             TeiTerminalState result = null;

             switch(resultId) {
             case TeiViaccessOrcaService.OP_RESULT_TERMINAL_STATE: {
                              try {
                                              result = TeiViaccessOrcaService.this.getTerminalStateResult(getId());
                                      } catch (ToiException e) {
                                              e.printStackTrace();
                                              return result;
                                      }
                  } break;
             }

             return result;
         }

      };

      getTerminalState(operation.getId());

      return operation;
   }

   /**
    * Four identifier strings describing the terminal, filled by getTerminalInfoResult in
    * declaration order.
    */
   public static class TeiTerminalInfo extends ToiStructureBase {
      public String  terminalId;
      public String  modelId;
      public String  manufacturerId;
      public String  caSerialNumber;

      protected static TeiTerminalInfo Builder(String jsonMessage){
         return new Gson().fromJson(jsonMessage, TeiTerminalInfo.class);
      }
   }

   /**
    * Pops terminalId, modelId, manufacturerId and caSerialNumber in that order. If any pop throws,
    * the half-filled object is dropped and null is returned. Null is also returned when output is
    * null.
    */
   protected TeiTerminalInfo getTerminalInfoResult(int id) throws ToiInvalidArgumentException , ToiNoDataException{
      BinIpcParameterStack input = new BinIpcParameterStack();
      BinIpcParameterStack output = null;

      input.push_int(id);
      try {
         output = invokeCall(input, ToiInterfaceName, "GetTerminalInfoResult", 23);
      } catch (ToiException e) {
         if(e.getExceptionCode() == 603)
            throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
         else if(e.getExceptionCode() == 605)
            throw ToiException.ConvertToToiNoDataException(e.getMessage());
      }

      TeiTerminalInfo terminalInfo = null;
      JSONObject jsonMessage = new JSONObject();
      if(output != null) {
         try {
         terminalInfo = new TeiTerminalInfo();
         terminalInfo.terminalId = output.pop_String();
         terminalInfo.modelId = output.pop_String();
         terminalInfo.manufacturerId = output.pop_String();
         terminalInfo.caSerialNumber = output.pop_String();
         } catch (Exception e) {
            e.printStackTrace();
            return null;
         }
      }

      return terminalInfo;
    }

   protected void getTerminalInfo(int id) throws ToiInvalidArgumentException{
      BinIpcParameterStack input = new BinIpcParameterStack();

      input.push_int(id);
      try {
         invokeCall(input, ToiInterfaceName, "GetTerminalInfo", 24);
      } catch (ToiException e) {
         if(e.getExceptionCode() == 603)
            throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
         else throw new UndeclaredThrowableException(e);
      }
   }

   public IToiAsynchronousResultOperation<TeiTerminalInfo> getTerminalInfo(IToiAsynchronousResultOperationListener<TeiTerminalInfo> listener) throws ToiInvalidArgumentException {
      ToiOperationManager operationManager = getOperationManager();
      ToiAsynchronousResultOperation<TeiTerminalInfo> operation = new ToiAsynchronousResultOperation<TeiTerminalInfo>(operationManager, listener) {

         @Override
         protected TeiTerminalInfo readResult(int resultId) {
             TeiTerminalInfo result = null;

             switch(resultId) {
             case TeiViaccessOrcaService.OP_RESULT_TERMINAL_INFO: {
                              try {
                                              result = TeiViaccessOrcaService.this.getTerminalInfoResult(getId());
                                      } catch (ToiException e) {
                                              e.printStackTrace();
                                              return result;
                                      }
                  } break;
             }

             return result;
         }

      };

      getTerminalInfo(operation.getId());

      return operation;
   }

   /**
    * Requests the unique address. The reply is a single String read through getStringResult.
    */
   protected void getUniqueAddress(int id) throws ToiInvalidArgumentException{
      BinIpcParameterStack input = new BinIpcParameterStack();

      input.push_int(id);
      try {
         invokeCall(input, ToiInterfaceName, "GetUniqueAddress", 25);
      } catch (ToiException e) {
         if(e.getExceptionCode() == 603)
            throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
         else throw new UndeclaredThrowableException(e);
      }
   }

   /**
    * Uses OP_RESULT_STRING and getStringResult like getLabel. The listener receives null on any
    * result kind other than OP_RESULT_STRING or on a fetch error.
    */
   public IToiAsynchronousResultOperation<String> getUniqueAddress(IToiAsynchronousResultOperationListener<String> listener) throws ToiInvalidArgumentException {
      ToiOperationManager operationManager = getOperationManager();
      ToiAsynchronousResultOperation<String> operation = new ToiAsynchronousResultOperation<String>(operationManager, listener) {

         @Override
         protected String readResult(int resultId) {
             String result = null;

             switch(resultId) {
             case TeiViaccessOrcaService.OP_RESULT_STRING: {
                              try {
                                              result = TeiViaccessOrcaService.this.getStringResult(getId());
                                      } catch (ToiException e) {
                                              e.printStackTrace();
                                              return result;
                                      }
                  } break;
             }

             return result;
         }

      };

      getUniqueAddress(operation.getId());

      return operation;
   }

   /**
    * Pushes the id, then the url, then the PIN code. Code 603 becomes ToiInvalidArgumentException,
    * and other codes become UndeclaredThrowableException.
    */
   protected void unlockRatedContent(int id, String url, String pinCode) throws ToiInvalidArgumentException{
      BinIpcParameterStack input = new BinIpcParameterStack();

      input.push_int(id);
      input.push_String(url);
      input.push_String(pinCode);
      try {
         invokeCall(input, ToiInterfaceName, "UnlockRatedContent", 26);
      } catch (ToiException e) {
         if(e.getExceptionCode() == 603)
            throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
         else throw new UndeclaredThrowableException(e);
      }
   }

   /**
    * No readResult override, because unlocking returns no value. Only the operation's completion
    * reaches the listener.
    */
   public IToiAsynchronousOperation unlockRatedContent(IToiAsynchronousOperationListener listener, String url, String pinCode) throws ToiInvalidArgumentException {
      ToiOperationManager operationManager = getOperationManager();
      ToiAsynchronousOperation operation = new ToiAsynchronousOperation(operationManager, listener);

      unlockRatedContent(operation.getId(), url, pinCode);

      return operation;
   }

   /**
    * Pushes the id and an address string for the rights retrieval request, with the usual 603 and
    * UndeclaredThrowableException handling.
    */
   protected void retrieveRights(int id, String address) throws ToiInvalidArgumentException{
      BinIpcParameterStack input = new BinIpcParameterStack();

      input.push_int(id);
      input.push_String(address);
      try {
         invokeCall(input, ToiInterfaceName, "RetrieveRights", 27);
      } catch (ToiException e) {
         if(e.getExceptionCode() == 603)
            throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
         else throw new UndeclaredThrowableException(e);
      }
   }

   /**
    * Creates the operation, then starts retrieval under its id. No decoded result is produced.
    */
   public IToiAsynchronousOperation retrieveRights(IToiAsynchronousOperationListener listener, String address) throws ToiInvalidArgumentException {
      ToiOperationManager operationManager = getOperationManager();
      ToiAsynchronousOperation operation = new ToiAsynchronousOperation(operationManager, listener);

      retrieveRights(operation.getId(), address);

      return operation;
   }

   /**
    * Version details. The wire order differs from the field order, so see getVersionInfoResult
    * before reordering either.
    */
   public static class TeiVersionInfo extends ToiStructureBase {
      public String  operatorName;
      public int  optionMask;
      public String  casVariant;
      public int  revisionVersion;
      public int  editionVersion;
      public int  minorVersion;
      public int  majorVersion;
      public int  deliveryVersion;

      protected static TeiVersionInfo Builder(String jsonMessage){
         return new Gson().fromJson(jsonMessage, TeiVersionInfo.class);
      }
   }

   /**
    * Pops operatorName, optionMask, casVariant, and then the ints revisionVersion, editionVersion,
    * minorVersion, majorVersion and deliveryVersion. The numeric parts therefore arrive from
    * revision up to major, with delivery last. A failure at any pop returns null rather than a
    * partial object.
    */
   protected TeiVersionInfo getVersionInfoResult(int id) throws ToiInvalidArgumentException , ToiNoDataException{
      BinIpcParameterStack input = new BinIpcParameterStack();
      BinIpcParameterStack output = null;

      input.push_int(id);
      try {
         output = invokeCall(input, ToiInterfaceName, "GetVersionInfoResult", 28);
      } catch (ToiException e) {
         if(e.getExceptionCode() == 603)
            throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
         else if(e.getExceptionCode() == 605)
            throw ToiException.ConvertToToiNoDataException(e.getMessage());
      }

      TeiVersionInfo versionInfo = null;
      JSONObject jsonMessage = new JSONObject();
      if(output != null) {
         try {
         versionInfo = new TeiVersionInfo();
         versionInfo.operatorName = output.pop_String();
         versionInfo.optionMask = output.pop_int();
         versionInfo.casVariant = output.pop_String();
         versionInfo.revisionVersion = output.pop_int();
         versionInfo.editionVersion = output.pop_int();
         versionInfo.minorVersion = output.pop_int();
         versionInfo.majorVersion = output.pop_int();
         versionInfo.deliveryVersion = output.pop_int();
         } catch (Exception e) {
            e.printStackTrace();
            return null;
         }
      }

      return versionInfo;
    }

   protected void getVersionInfo(int id) throws ToiInvalidArgumentException{
      BinIpcParameterStack input = new BinIpcParameterStack();

      input.push_int(id);
      try {
         invokeCall(input, ToiInterfaceName, "GetVersionInfo", 29);
      } catch (ToiException e) {
         if(e.getExceptionCode() == 603)
            throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
         else throw new UndeclaredThrowableException(e);
      }
   }

   /**
    * Wires OP_RESULT_VERSION_INFO to getVersionInfoResult. Any other kind or a fetch exception
    * delivers null to the listener.
    */
   public IToiAsynchronousResultOperation<TeiVersionInfo> getVersionInfo(IToiAsynchronousResultOperationListener<TeiVersionInfo> listener) throws ToiInvalidArgumentException {
      ToiOperationManager operationManager = getOperationManager();
      ToiAsynchronousResultOperation<TeiVersionInfo> operation = new ToiAsynchronousResultOperation<TeiVersionInfo>(operationManager, listener) {

         @Override
         protected TeiVersionInfo readResult(int resultId) {
             TeiVersionInfo result = null;

             switch(resultId) {
             case TeiViaccessOrcaService.OP_RESULT_VERSION_INFO: {
                              try {
                                              result = TeiViaccessOrcaService.this.getVersionInfoResult(getId());
                                      } catch (ToiException e) {
                                              e.printStackTrace();
                                              return result;
                                      }
                  } break;
             }

             return result;
         }

      };

      getVersionInfo(operation.getId());

      return operation;
   }

   /**
    * Requests the version name, which comes back as a single String through getStringResult.
    */
   protected void getVersionName(int id) throws ToiInvalidArgumentException{
      BinIpcParameterStack input = new BinIpcParameterStack();

      input.push_int(id);
      try {
         invokeCall(input, ToiInterfaceName, "GetVersionName", 30);
      } catch (ToiException e) {
         if(e.getExceptionCode() == 603)
            throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
         else throw new UndeclaredThrowableException(e);
      }
   }

   /**
    * Another OP_RESULT_STRING consumer. It receives null when the kind differs or the string
    * cannot be read.
    */
   public IToiAsynchronousResultOperation<String> getVersionName(IToiAsynchronousResultOperationListener<String> listener) throws ToiInvalidArgumentException {
      ToiOperationManager operationManager = getOperationManager();
      ToiAsynchronousResultOperation<String> operation = new ToiAsynchronousResultOperation<String>(operationManager, listener) {

         @Override
         protected String readResult(int resultId) {
             String result = null;

             switch(resultId) {
             case TeiViaccessOrcaService.OP_RESULT_STRING: {
                              try {
                                              result = TeiViaccessOrcaService.this.getStringResult(getId());
                                      } catch (ToiException e) {
                                              e.printStackTrace();
                                              return result;
                                      }
                  } break;
             }

             return result;
         }

      };

      getVersionName(operation.getId());

      return operation;
   }

   /**
    * Access event kinds with consecutive wire values from 0x00 to 0x1A, 27 constants in all.
    * toEnum maps a value back to its constant, so an added constant needs a value that no existing
    * one uses.
    */
   public enum TeiCasEventType {
      CAS_EVENT_TYPE_DESCRAMBLING_FAILURE(0x00000000),
      CAS_EVENT_TYPE_NO_RIGHT(0x00000001),
      CAS_EVENT_TYPE_PARENTAL_RATING(0x00000002),
      CAS_EVENT_TYPE_DESCRAMBLING_OK(0x00000003),
      CAS_EVENT_TYPE_MISSING_KEY(0x00000004),
      CAS_EVENT_TYPE_GEOGRAPHICAL_BLACKOUT(0x00000005),
      CAS_EVENT_TYPE_FREE_TO_AIR(0x00000006),
      CAS_EVENT_TYPE_ACCESS_INTO_PREVIEW(0x00000007),
      CAS_EVENT_TYPE_FORBIDDEN(0x00000008),
      CAS_EVENT_TYPE_ECM_WRONG_REFERENCE(0x00000009),
      CAS_EVENT_TYPE_PARENTAL_RATING_MODIFIED(0x0000000A),
      CAS_EVENT_TYPE_CW_PROTECTION_MISMATCH(0x0000000B),
      CAS_EVENT_TYPE_TERMINAL_INSUFFICIENT_MEMORY(0x0000000C),
      CAS_EVENT_TYPE_CONFIGURATION_ERROR(0x0000000D),
      CAS_EVENT_TYPE_SECURITY_RESTRICTION_START(0x0000000E),
      CAS_EVENT_TYPE_SECURITY_RESTRICTION_STOP(0x0000000F),
      CAS_EVENT_TYPE_NOT_APPLICABLE(0x00000010),
      CAS_EVENT_TYPE_TERMINAL_NOT_ACTIVATED(0x00000011),
      CAS_EVENT_TYPE_TERMINAL_READY(0x00000012),
      CAS_EVENT_TYPE_PIN_CODE_RESET(0x00000013),
      CAS_EVENT_TYPE_TIMESHIFT_RIGHT_KO_EVENT(0x00000014),
      CAS_EVENT_TYPE_TERMINAL_INVALIDATED(0x00000015),
      CAS_EVENT_TYPE_DESCRAMBLING_WAITING_RIGHTS(0x00000016),
      CAS_EVENT_TYPE_SERVER_CONNECTION_ERROR(0x00000017),
      CAS_EVENT_TYPE_RIGHT_ACQUISITION_OK(0x00000018),
      CAS_EVENT_TYPE_RIGHT_ACQUISITION_ERROR(0x00000019),
      CAS_EVENT_TYPE_UNKNOWN_ERROR(0x0000001A);

      private int mValue;

      TeiCasEventType(int aValue) {
         mValue = aValue;
      }

      public int getValue() {
         return mValue;
      }

      /**
       * Same linear lookup as the other enums. For example, 0x13 returns
       * CAS_EVENT_TYPE_PIN_CODE_RESET, and 0x1B throws.
       */
      public static TeiCasEventType toEnum(int value) throws Exception {
         for(TeiCasEventType aEnum : TeiCasEventType.values()) {
            if( aEnum.mValue == value) {
               return aEnum;
            }
         }
         throw new Exception("Unsupported enum value:" + value);
      }

   }

   /**
    * Maturity rating details embedded in TeiAccessConditionInfo. Its four fields are popped as one
    * short followed by three booleans.
    */
   public static class TeiMaturityRatingInfo extends ToiStructureBase {
      public short  maturityRatingValue;
      public boolean  isMaturityRatingExceeded;
      public boolean  isMaturityRatingAgreementNeeded;
      public boolean  isMaturityRatingPresent;

      protected static TeiMaturityRatingInfo Builder(String jsonMessage){
         return new Gson().fromJson(jsonMessage, TeiMaturityRatingInfo.class);
      }
   }

   /**
    * DRM session states with wire values 0 to 5. The access condition reader pops this value
    * first.
    */
   public enum TeiDrmSessionState {
      DRM_NOT_APPLICABLE(0x00000000),
      DRM_NOT_AVAILABLE(0x00000001),
      DRM_WAIT_FOR_LICENSE(0x00000002),
      DRM_TRUSTED_TIME_LOCKED(0x00000003),
      DRM_MATURITY_LOCKED(0x00000004),
      DRM_READY(0x00000005);

      private int mValue;

      TeiDrmSessionState(int aValue) {
         mValue = aValue;
      }

      public int getValue() {
         return mValue;
      }

      public static TeiDrmSessionState toEnum(int value) throws Exception {
         for(TeiDrmSessionState aEnum : TeiDrmSessionState.values()) {
            if( aEnum.mValue == value) {
               return aEnum;
            }
         }
         throw new Exception("Unsupported enum value:" + value);
      }

   }

   /**
    * Access condition reply. The nested maturityRatingInfo is preallocated so the reader can set
    * its fields directly. The two enum fields stay null when their wire value is unknown.
    */
   public static class TeiAccessConditionInfo extends ToiStructureBase {
      public TeiCasEventType         accessConditionEvent;
      public int                    instanceId;
      public TeiMaturityRatingInfo   maturityRatingInfo = new TeiMaturityRatingInfo();
      public int                    soid;
      public TeiDrmSessionState      drmSessionState;

      protected static TeiAccessConditionInfo Builder(String jsonMessage){
         return new Gson().fromJson(jsonMessage, TeiAccessConditionInfo.class);
      }
   }

   /**
    * Decodes, in this order, drmSessionState, maturityRatingValue, the exceeded, agreement-needed
    * and present booleans, soid, accessConditionEvent and instanceId. Note that soid is an int
    * here, while requests elsewhere send soid as a String. Codes 603 and 605 are rethrown. Other
    * ToiException codes, or a failing non-enum pop, return null.
    */
   protected TeiAccessConditionInfo getAccessConditionInfoResult(int id) throws ToiInvalidArgumentException , ToiNoDataException{
      BinIpcParameterStack input = new BinIpcParameterStack();
      BinIpcParameterStack output = null;

      input.push_int(id);
      try {
         output = invokeCall(input, ToiInterfaceName, "GetAccessConditionInfoResult", 31);
      } catch (ToiException e) {
      if(e.getExceptionCode() == 603)
            throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
         else if(e.getExceptionCode() == 605)
            throw ToiException.ConvertToToiNoDataException(e.getMessage());
      }

      TeiAccessConditionInfo acsInfo = null;
      JSONObject jsonMessage = new JSONObject();
      if(output != null) {
         try {
         acsInfo = new TeiAccessConditionInfo();
         // This inner try isolates the enum conversion. The int has already been popped when
         // toEnum rejects it, so the field stays null and the next pops remain aligned with the
         // reply.
         try {
                         acsInfo.drmSessionState = TeiDrmSessionState.toEnum(output.pop_int());
                         } catch (Exception e) {
                            e.printStackTrace();
                    }
         // Maturity fields are read as one short followed by three booleans, in declaration order.
         acsInfo.maturityRatingInfo.maturityRatingValue = output.pop_short();
         acsInfo.maturityRatingInfo.isMaturityRatingExceeded = output.pop_boolean();
         acsInfo.maturityRatingInfo.isMaturityRatingAgreementNeeded = output.pop_boolean();
         acsInfo.maturityRatingInfo.isMaturityRatingPresent = output.pop_boolean();
         acsInfo.soid = output.pop_int();
         // Same isolation as for drmSessionState: an unknown event value leaves
         // accessConditionEvent null, and instanceId is still read from the next slot.
         try {
         acsInfo.accessConditionEvent = TeiCasEventType.toEnum(output.pop_int());
         } catch (Exception e) {
            e.printStackTrace();
         }
         acsInfo.instanceId = output.pop_int();
         } catch (Exception e) {
            e.printStackTrace();
            return null;
         }
      }

      return acsInfo;
    }

   protected void getAccessConditionInfo(int id) throws ToiInvalidArgumentException{
      BinIpcParameterStack input = new BinIpcParameterStack();

      input.push_int(id);
      try {
         invokeCall(input, ToiInterfaceName, "GetAccessConditionInfo", 32);
      } catch (ToiException e) {
         if(e.getExceptionCode() == 603)
            throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
         else throw new UndeclaredThrowableException(e);
      }
   }

   /**
    * Routes OP_RESULT_ACCESS_CONDITION_INFO to getAccessConditionInfoResult. Any other kind, or a
    * fetch exception, yields null.
    */
   public IToiAsynchronousResultOperation<TeiAccessConditionInfo> getAccessConditionInfo(IToiAsynchronousResultOperationListener<TeiAccessConditionInfo> listener) throws ToiInvalidArgumentException {
      ToiOperationManager operationManager = getOperationManager();
      ToiAsynchronousResultOperation<TeiAccessConditionInfo> operation = new ToiAsynchronousResultOperation<TeiAccessConditionInfo>(operationManager, listener) {

         @Override
         protected TeiAccessConditionInfo readResult(int resultId) {
             TeiAccessConditionInfo result = null;

             switch(resultId) {
             case TeiViaccessOrcaService.OP_RESULT_ACCESS_CONDITION_INFO: {
                              try {
                                              result = TeiViaccessOrcaService.this.getAccessConditionInfoResult(getId());
                                      } catch (ToiException e) {
                                              e.printStackTrace();
                                              return result;
                                      }
                  } break;
             }

             return result;
         }

      };

      getAccessConditionInfo(operation.getId());

      return operation;
   }

   /**
    * Activation state reply. It refers to enum types declared further down the file, which Java
    * permits for nested types.
    */
   public static class TeiTerminalActivationStateInfo extends ToiStructureBase {
      public TeiTerminalPersonalizationState     personalizationState;
      public TeiTerminalRegistrationState        registrationState;
      public String                             oID;
      public int                                maxTerminals;
      public TeiRightsManagementServerLoginState rMSLoginState;
      public TeiDate                             allowedRegistrationDate = new TeiDate();

      protected static TeiTerminalActivationStateInfo Builder(String jsonMessage){
         return new Gson().fromJson(jsonMessage, TeiTerminalActivationStateInfo.class);
      }
   }

   /**
    * Pops maxTerminals, oID, allowedRegistrationDate as short, short, int, then
    * personalizationState, registrationState and rMSLoginState as ints. Each enum conversion sits
    * in its own try, so an unknown value leaves only that field null and decoding carries on.
    */
   protected TeiTerminalActivationStateInfo getTerminalActivationStateInfoResult(int id) throws ToiInvalidArgumentException , ToiNoDataException{
      BinIpcParameterStack input = new BinIpcParameterStack();
      BinIpcParameterStack output = null;

      input.push_int(id);
      try {
         output = invokeCall(input, ToiInterfaceName, "GetTerminalActivationStateInfoResult", 33);
      } catch (ToiException e) {
         if(e.getExceptionCode() == 603)
            throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
         else if(e.getExceptionCode() == 605)
            throw ToiException.ConvertToToiNoDataException(e.getMessage());
      }

      TeiTerminalActivationStateInfo acsInfo = null;
      JSONObject jsonMessage = new JSONObject();
      if(output != null) {
         try {
         acsInfo = new TeiTerminalActivationStateInfo();
         // The wire order starts with the int maxTerminals and the String oID, the reverse of how
         // they are declared.
         acsInfo.maxTerminals = output.pop_int();
         acsInfo.oID = output.pop_String();
         acsInfo.allowedRegistrationDate.day = output.pop_short();
         acsInfo.allowedRegistrationDate.month = output.pop_short();
         acsInfo.allowedRegistrationDate.year = output.pop_int();
         // The remaining three ints are enum values. Their order, personalization, then
         // registration, then login, must match the remote side exactly.
         try {
                         acsInfo.personalizationState = TeiTerminalPersonalizationState.toEnum(output.pop_int());
                         } catch (Exception e) {
                            e.printStackTrace();
                    }
         try {
         acsInfo.registrationState = TeiTerminalRegistrationState.toEnum(output.pop_int());
         } catch (Exception e) {
            e.printStackTrace();
         }
         try {
             acsInfo.rMSLoginState = TeiRightsManagementServerLoginState.toEnum(output.pop_int());
             } catch (Exception e) {
                e.printStackTrace();
             }
         } catch (Exception e) {
            e.printStackTrace();
            return null;
         }
      }

      return acsInfo;
    }

   protected void getTerminalActivationStateInfo(int id) throws ToiInvalidArgumentException{
      BinIpcParameterStack input = new BinIpcParameterStack();

      input.push_int(id);
      try {
         invokeCall(input, ToiInterfaceName, "GetTerminalActivationStateInfo", 34);
      } catch (ToiException e) {
         if(e.getExceptionCode() == 603)
            throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
         else throw new UndeclaredThrowableException(e);
      }
   }

   /**
    * Uses OP_RESULT_TERMINAL_ACTIVATION_STATE_INFO to select getTerminalActivationStateInfoResult.
    * Any other kind leaves the result null.
    */
   public IToiAsynchronousResultOperation<TeiTerminalActivationStateInfo> getTerminalActivationStateInfo(IToiAsynchronousResultOperationListener<TeiTerminalActivationStateInfo> listener) throws ToiInvalidArgumentException {
      ToiOperationManager operationManager = getOperationManager();
      ToiAsynchronousResultOperation<TeiTerminalActivationStateInfo> operation = new ToiAsynchronousResultOperation<TeiTerminalActivationStateInfo>(operationManager, listener) {

         @Override
         protected TeiTerminalActivationStateInfo readResult(int resultId) {
             TeiTerminalActivationStateInfo result = null;

             switch(resultId) {
             case TeiViaccessOrcaService.OP_RESULT_TERMINAL_ACTIVATION_STATE_INFO: {
                              try {
                                              result = TeiViaccessOrcaService.this.getTerminalActivationStateInfoResult(getId());
                                      } catch (ToiException e) {
                                              e.printStackTrace();
                                              return result;
                                      }
                  } break;
             }

             return result;
         }

      };

      getTerminalActivationStateInfo(operation.getId());

      return operation;
   }

   /**
    * Rights acquisition state: an error flag plus the last acquisition date and the retry date.
    */
   public static class TeiRightAcquisitionStateInfo extends ToiStructureBase {
      public boolean  isAcquisitionError;
      public TeiDate  lastAcquisitionDate = new TeiDate();
      public TeiDate  acquisitionRetryDate = new TeiDate();

      protected static TeiRightAcquisitionStateInfo Builder(String jsonMessage){
         return new Gson().fromJson(jsonMessage, TeiRightAcquisitionStateInfo.class);
      }
   }

   /**
    * Pops acquisitionRetryDate, then lastAcquisitionDate (each short, short, int), then the
    * isAcquisitionError boolean, which is the reverse of the field declaration. On any pop failure
    * or missing output it returns null.
    */
   protected TeiRightAcquisitionStateInfo getRightsAcquisitionStateResult(int id) throws ToiInvalidArgumentException , ToiNoDataException{
      BinIpcParameterStack input = new BinIpcParameterStack();
      BinIpcParameterStack output = null;

      input.push_int(id);
      try {
         output = invokeCall(input, ToiInterfaceName, "GetRightsAcquisitionStateResult", 35);
      } catch (ToiException e) {
          if(e.getExceptionCode() == 603)
            throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
         else if(e.getExceptionCode() == 605)
            throw ToiException.ConvertToToiNoDataException(e.getMessage());
      }

      TeiRightAcquisitionStateInfo acsInfo = null;
      JSONObject jsonMessage = new JSONObject();
      if(output != null) {
         try {
         acsInfo = new TeiRightAcquisitionStateInfo();
         acsInfo.acquisitionRetryDate.day = output.pop_short();
         acsInfo.acquisitionRetryDate.month = output.pop_short();
         acsInfo.acquisitionRetryDate.year = output.pop_int();
         acsInfo.lastAcquisitionDate.day = output.pop_short();
         acsInfo.lastAcquisitionDate.month = output.pop_short();
         acsInfo.lastAcquisitionDate.year = output.pop_int();
         acsInfo.isAcquisitionError = output.pop_boolean();
         } catch (Exception e) {
            e.printStackTrace();
            return null;
         }
      }

      return acsInfo;
    }

   /**
    * Requests the rights acquisition state under the operation id. Code 603 maps to
    * ToiInvalidArgumentException, and other codes become UndeclaredThrowableException.
    */
   protected void getRightsAcquisitionState(int id) throws ToiInvalidArgumentException{
      BinIpcParameterStack input = new BinIpcParameterStack();

      input.push_int(id);
      try {
         invokeCall(input, ToiInterfaceName, "GetRightsAcquisitionState", 36);
      } catch (ToiException e) {
         if(e.getExceptionCode() == 603)
            throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
         else throw new UndeclaredThrowableException(e);
      }
   }

   /**
    * Accepts only OP_RESULT_RIGHT_ACQUISITION_STATE_INFO and delivers null in every other case.
    */
   public IToiAsynchronousResultOperation<TeiRightAcquisitionStateInfo> getRightsAcquisitionState(IToiAsynchronousResultOperationListener<TeiRightAcquisitionStateInfo> listener) throws ToiInvalidArgumentException {
      ToiOperationManager operationManager = getOperationManager();
      ToiAsynchronousResultOperation<TeiRightAcquisitionStateInfo> operation = new ToiAsynchronousResultOperation<TeiRightAcquisitionStateInfo>(operationManager, listener) {

         @Override
         protected TeiRightAcquisitionStateInfo readResult(int resultId) {
             TeiRightAcquisitionStateInfo result = null;

             switch(resultId) {
             case TeiViaccessOrcaService.OP_RESULT_RIGHT_ACQUISITION_STATE_INFO: {
                              try {
                                              result = TeiViaccessOrcaService.this.getRightsAcquisitionStateResult(getId());
                                      } catch (ToiException e) {
                                              e.printStackTrace();
                                              return result;
                                      }
                  } break;
             }

             return result;
         }

      };

      getRightsAcquisitionState(operation.getId());

      return operation;
   }

   /**
    * Connection details for one server, reused for every server in the network state replies. Both
    * dates are preallocated so readers can fill them in place.
    */
   public static class TeiServerConnectionInfo extends ToiStructureBase {
      public TeiDate             lastConnectionDate = new TeiDate();
      public TeiDate             connectionRetryDate = new TeiDate();
      public TeiConnectionState   lastConnectionState;
      public String              address;

      protected static TeiServerConnectionInfo Builder(String jsonMessage){
         return new Gson().fromJson(jsonMessage, TeiServerConnectionInfo.class);
      }
   }

   /**
    * Five preallocated TeiServerConnectionInfo blocks, one per server, so the reader never needs
    * to create them.
    */
   public static class TeiTerminalNetworkStateInfo extends ToiStructureBase {
      public TeiServerConnectionInfo   notificationServer = new TeiServerConnectionInfo();
      public TeiServerConnectionInfo   trustedTimeServer = new TeiServerConnectionInfo();
      public TeiServerConnectionInfo   networkClientIdentifierProxy = new TeiServerConnectionInfo();
      public TeiServerConnectionInfo   rightsManagementServer = new TeiServerConnectionInfo();
      public TeiServerConnectionInfo   aGORA = new TeiServerConnectionInfo();

      protected static TeiTerminalNetworkStateInfo Builder(String jsonMessage){
         return new Gson().fromJson(jsonMessage, TeiTerminalNetworkStateInfo.class);
      }
   }

   /**
    * Decodes five server blocks in the order notificationServer, trustedTimeServer,
    * networkClientIdentifierProxy, rightsManagementServer, aGORA. Each block pops
    * connectionRetryDate, lastConnectionDate, lastConnectionState as an int and address as a
    * String, in that order. That gives 14 values per block: short, short, int twice, then int,
    * then String. Unknown state values leave that server's lastConnectionState null without
    * breaking alignment. A failure in any other pop returns null.
    */
   protected TeiTerminalNetworkStateInfo getTerminalNetworkStateInfoResult(int id) throws ToiInvalidArgumentException , ToiNoDataException{
      BinIpcParameterStack input = new BinIpcParameterStack();
      BinIpcParameterStack output = null;

      input.push_int(id);
      try {
         output = invokeCall(input, ToiInterfaceName, "GetTerminalNetworkStateInfoResult", 37);
      } catch (ToiException e) {
        if(e.getExceptionCode() == 603)
            throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
         else if(e.getExceptionCode() == 605)
            throw ToiException.ConvertToToiNoDataException(e.getMessage());
      }

      TeiTerminalNetworkStateInfo acsInfo = null;
      JSONObject jsonMessage = new JSONObject();
      if(output != null) {
         try {
         acsInfo = new TeiTerminalNetworkStateInfo();
         // The retry date comes before the last connection date in every block. Keep this order
         // when adding servers.
         acsInfo.notificationServer.connectionRetryDate.day = output.pop_short();
         acsInfo.notificationServer.connectionRetryDate.month = output.pop_short();
         acsInfo.notificationServer.connectionRetryDate.year = output.pop_int();
         acsInfo.notificationServer.lastConnectionDate.day = output.pop_short();
         acsInfo.notificationServer.lastConnectionDate.month = output.pop_short();
         acsInfo.notificationServer.lastConnectionDate.year = output.pop_int();
         // The state int is consumed even when toEnum rejects it, so the address pop that follows
         // still reads the right slot.
         try {
                         acsInfo.notificationServer.lastConnectionState = TeiConnectionState.toEnum(output.pop_int());
                         } catch (Exception e) {
                            e.printStackTrace();
                    }
         acsInfo.notificationServer.address = output.pop_String();
         // The second block belongs to trustedTimeServer and has the same 14-value layout as the
         // first.
         acsInfo.trustedTimeServer.connectionRetryDate.day = output.pop_short();
         acsInfo.trustedTimeServer.connectionRetryDate.month = output.pop_short();
         acsInfo.trustedTimeServer.connectionRetryDate.year = output.pop_int();
         acsInfo.trustedTimeServer.lastConnectionDate.day = output.pop_short();
         acsInfo.trustedTimeServer.lastConnectionDate.month = output.pop_short();
         acsInfo.trustedTimeServer.lastConnectionDate.year = output.pop_int();
         try {
         acsInfo.trustedTimeServer.lastConnectionState = TeiConnectionState.toEnum(output.pop_int());
         } catch (Exception e) {
                    e.printStackTrace();
            }
         acsInfo.trustedTimeServer.address = output.pop_String();
         // The third block, networkClientIdentifierProxy, uses the same layout.
         acsInfo.networkClientIdentifierProxy.connectionRetryDate.day = output.pop_short();
         acsInfo.networkClientIdentifierProxy.connectionRetryDate.month = output.pop_short();
         acsInfo.networkClientIdentifierProxy.connectionRetryDate.year = output.pop_int();
         acsInfo.networkClientIdentifierProxy.lastConnectionDate.day = output.pop_short();
         acsInfo.networkClientIdentifierProxy.lastConnectionDate.month = output.pop_short();
         acsInfo.networkClientIdentifierProxy.lastConnectionDate.year = output.pop_int();
         try {
             acsInfo.networkClientIdentifierProxy.lastConnectionState = TeiConnectionState.toEnum(output.pop_int());
             } catch (Exception e) {
                      e.printStackTrace();
             }
         acsInfo.networkClientIdentifierProxy.address = output.pop_String();
         // The fourth block fills rightsManagementServer.
         acsInfo.rightsManagementServer.connectionRetryDate.day = output.pop_short();
         acsInfo.rightsManagementServer.connectionRetryDate.month = output.pop_short();
         acsInfo.rightsManagementServer.connectionRetryDate.year = output.pop_int();
         acsInfo.rightsManagementServer.lastConnectionDate.day = output.pop_short();
         acsInfo.rightsManagementServer.lastConnectionDate.month = output.pop_short();
         acsInfo.rightsManagementServer.lastConnectionDate.year = output.pop_int();
         try {
                acsInfo.rightsManagementServer.lastConnectionState = TeiConnectionState.toEnum(output.pop_int());
                } catch (Exception e) {
                            e.printStackTrace();
                }
         acsInfo.rightsManagementServer.address = output.pop_String();
         // The fifth and last block fills aGORA. Nothing is popped after its address.
         acsInfo.aGORA.connectionRetryDate.day = output.pop_short();
         acsInfo.aGORA.connectionRetryDate.month = output.pop_short();
         acsInfo.aGORA.connectionRetryDate.year = output.pop_int();
         acsInfo.aGORA.lastConnectionDate.day = output.pop_short();
         acsInfo.aGORA.lastConnectionDate.month = output.pop_short();
         acsInfo.aGORA.lastConnectionDate.year = output.pop_int();
         try {
             acsInfo.aGORA.lastConnectionState = TeiConnectionState.toEnum(output.pop_int());
             } catch (Exception e) {
                                  e.printStackTrace();
             }
         acsInfo.aGORA.address = output.pop_String();

         } catch (Exception e) {
            e.printStackTrace();
            return null;
         }
      }

      return acsInfo;
    }

   protected void getTerminalNetworkStateInfo(int id) throws ToiInvalidArgumentException{
      BinIpcParameterStack input = new BinIpcParameterStack();

      input.push_int(id);
      try {
         invokeCall(input, ToiInterfaceName, "GetTerminalNetworkStateInfo", 38);
      } catch (ToiException e) {
         if(e.getExceptionCode() == 603)
            throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
         else throw new UndeclaredThrowableException(e);
      }
   }

   /**
    * Maps OP_RESULT_TERMINAL_NETWORK_STATE_INFO to the five-server reader. Other kinds and fetch
    * errors give null.
    */
   public IToiAsynchronousResultOperation<TeiTerminalNetworkStateInfo> getTerminalNetworkStateInfo(IToiAsynchronousResultOperationListener<TeiTerminalNetworkStateInfo> listener) throws ToiInvalidArgumentException {
      ToiOperationManager operationManager = getOperationManager();
      ToiAsynchronousResultOperation<TeiTerminalNetworkStateInfo> operation = new ToiAsynchronousResultOperation<TeiTerminalNetworkStateInfo>(operationManager, listener) {

         @Override
         protected TeiTerminalNetworkStateInfo readResult(int resultId) {
             TeiTerminalNetworkStateInfo result = null;

             switch(resultId) {
             case TeiViaccessOrcaService.OP_RESULT_TERMINAL_NETWORK_STATE_INFO: {
                              try {
                                              result = TeiViaccessOrcaService.this.getTerminalNetworkStateInfoResult(getId());
                                      } catch (ToiException e) {
                                              e.printStackTrace();
                                              return result;
                                      }
                  } break;
             }

             return result;
         }

      };

      getTerminalNetworkStateInfo(operation.getId());

      return operation;
   }

   /**
    * Reason codes 0 to 3 carried in TeiVonsStatus.vonsReason.
    */
   public enum TeiVonsReason {
      VONS_REASON_NOT_APPLICABLE(0x00000000),
      VONS_REASON_BASIC_MODE(0x00000001),
      VONS_REASON_PUBLIC_ADDRESS_ERROR(0x00000002),
      VONS_REASON_VHD_CONNECTION_ERROR(0x00000003);

      private int mValue;

      TeiVonsReason(int aValue) {
         mValue = aValue;
      }

      public int getValue() {
         return mValue;
      }

      public static TeiVonsReason toEnum(int value) throws Exception {
         for(TeiVonsReason aEnum : TeiVonsReason.values()) {
            if( aEnum.mValue == value) {
               return aEnum;
            }
         }
         throw new Exception("Unsupported enum value:" + value);
      }

   }

   /**
    * Mode codes 0 to 4 carried in TeiVonsStatus.vonsMode.
    */
   public enum TeiVonsMode {
      VONS_MODE_NOT_APPLICABLE(0x00000000),
      VONS_MODE_NOT_AVAILABLE(0x00000001),
      VONS_MODE_ONLINE(0x00000002),
      VONS_MODE_ON_DEMAND(0x00000003),
      VONS_MODE_OMP_FALLBACK(0x00000004);

      private int mValue;

      TeiVonsMode(int aValue) {
         mValue = aValue;
      }

      public int getValue() {
         return mValue;
      }

      public static TeiVonsMode toEnum(int value) throws Exception {
         for(TeiVonsMode aEnum : TeiVonsMode.values()) {
            if( aEnum.mValue == value) {
               return aEnum;
            }
         }
         throw new Exception("Unsupported enum value:" + value);
      }

   }

   /**
    * Pair of enums popped at the very start of the extended network state reply, reason before
    * mode.
    */
   public static class TeiVonsStatus extends ToiStructureBase {
      public TeiVonsReason  vonsReason;
      public TeiVonsMode    vonsMode;

      protected static TeiVonsStatus Builder(String jsonMessage){
         return new Gson().fromJson(jsonMessage, TeiVonsStatus.class);
      }
   }

   /**
    * Extended network state with six server blocks plus voNotificationServiceStatus. The wire
    * order of the server blocks differs from the order the fields are declared in.
    */
   public static class TeiTerminalNetworkStateInfoEx extends ToiStructureBase {
      public TeiServerConnectionInfo   voNotificationServer = new TeiServerConnectionInfo();
      public TeiServerConnectionInfo   trustedTimeServer = new TeiServerConnectionInfo();
      public TeiServerConnectionInfo   networkClientIdentifierProxy = new TeiServerConnectionInfo();
      public TeiServerConnectionInfo   onlineMessagingPlatform = new TeiServerConnectionInfo();
      public TeiServerConnectionInfo   rightsManagementServer = new TeiServerConnectionInfo();
      public TeiServerConnectionInfo   aGORA = new TeiServerConnectionInfo();
      public TeiVonsStatus             voNotificationServiceStatus = new TeiVonsStatus();

      protected static TeiTerminalNetworkStateInfoEx Builder(String jsonMessage){
         return new Gson().fromJson(jsonMessage, TeiTerminalNetworkStateInfoEx.class);
      }
   }

   /**
    * Pops vonsReason and vonsMode first, then six server blocks in the order voNotificationServer,
    * onlineMessagingPlatform, trustedTimeServer, networkClientIdentifierProxy,
    * rightsManagementServer, aGORA. onlineMessagingPlatform is second on the wire but fourth among
    * the fields. Each block has the same retry date, last date, state and address layout as the
    * basic network state reader. Enum failures only null the affected field, while other failures
    * return null.
    */
   protected TeiTerminalNetworkStateInfoEx getTerminalNetworkStateInfoResultEx(int id) throws ToiInvalidArgumentException , ToiNoDataException{
      BinIpcParameterStack input = new BinIpcParameterStack();
      BinIpcParameterStack output = null;

      input.push_int(id);
      try {
         output = invokeCall(input, ToiInterfaceName, "GetTerminalNetworkStateInfoResultEx", 39);
      } catch (ToiException e) {
        if(e.getExceptionCode() == 603)
            throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
         else if(e.getExceptionCode() == 605)
            throw ToiException.ConvertToToiNoDataException(e.getMessage());
      }

      TeiTerminalNetworkStateInfoEx acsInfo = null;
      JSONObject jsonMessage = new JSONObject();
      if(output != null) {
         try {
         acsInfo = new TeiTerminalNetworkStateInfoEx();
         // The reason and mode ints are each consumed inside their own try, so an unknown value
         // still advances the stack before the server blocks begin.
         try {
         acsInfo.voNotificationServiceStatus.vonsReason = TeiVonsReason.toEnum(output.pop_int());
         } catch (Exception e) {
                e.printStackTrace();
         }
         try {
         acsInfo.voNotificationServiceStatus.vonsMode = TeiVonsMode.toEnum(output.pop_int());
         } catch (Exception e) {
                e.printStackTrace();
         }
         acsInfo.voNotificationServer.connectionRetryDate.day = output.pop_short();
         acsInfo.voNotificationServer.connectionRetryDate.month = output.pop_short();
         acsInfo.voNotificationServer.connectionRetryDate.year = output.pop_int();
         acsInfo.voNotificationServer.lastConnectionDate.day = output.pop_short();
         acsInfo.voNotificationServer.lastConnectionDate.month = output.pop_short();
         acsInfo.voNotificationServer.lastConnectionDate.year = output.pop_int();
         try {
             acsInfo.voNotificationServer.lastConnectionState = TeiConnectionState.toEnum(output.pop_int());
             } catch (Exception e) {
                 e.printStackTrace();
             }
         acsInfo.voNotificationServer.address = output.pop_String();
         // The second block on the wire is onlineMessagingPlatform, not trustedTimeServer.
         acsInfo.onlineMessagingPlatform.connectionRetryDate.day = output.pop_short();
         acsInfo.onlineMessagingPlatform.connectionRetryDate.month = output.pop_short();
         acsInfo.onlineMessagingPlatform.connectionRetryDate.year = output.pop_int();
         acsInfo.onlineMessagingPlatform.lastConnectionDate.day = output.pop_short();
         acsInfo.onlineMessagingPlatform.lastConnectionDate.month = output.pop_short();
         acsInfo.onlineMessagingPlatform.lastConnectionDate.year = output.pop_int();
         try {
                 acsInfo.onlineMessagingPlatform.lastConnectionState = TeiConnectionState.toEnum(output.pop_int());
                 } catch (Exception e) {
                      e.printStackTrace();
              }
         acsInfo.onlineMessagingPlatform.address = output.pop_String();
         // trustedTimeServer comes third here, one place later than in the basic reply.
         acsInfo.trustedTimeServer.connectionRetryDate.day = output.pop_short();
         acsInfo.trustedTimeServer.connectionRetryDate.month = output.pop_short();
         acsInfo.trustedTimeServer.connectionRetryDate.year = output.pop_int();
         acsInfo.trustedTimeServer.lastConnectionDate.day = output.pop_short();
         acsInfo.trustedTimeServer.lastConnectionDate.month = output.pop_short();
         acsInfo.trustedTimeServer.lastConnectionDate.year = output.pop_int();
         try {
             acsInfo.trustedTimeServer.lastConnectionState = TeiConnectionState.toEnum(output.pop_int());
             } catch (Exception e) {
                        e.printStackTrace();
             }
         acsInfo.trustedTimeServer.address = output.pop_String();
         // The fourth block is networkClientIdentifierProxy.
         acsInfo.networkClientIdentifierProxy.connectionRetryDate.day = output.pop_short();
         acsInfo.networkClientIdentifierProxy.connectionRetryDate.month = output.pop_short();
         acsInfo.networkClientIdentifierProxy.connectionRetryDate.year = output.pop_int();
         acsInfo.networkClientIdentifierProxy.lastConnectionDate.day = output.pop_short();
         acsInfo.networkClientIdentifierProxy.lastConnectionDate.month = output.pop_short();
         acsInfo.networkClientIdentifierProxy.lastConnectionDate.year = output.pop_int();
         try {
             acsInfo.networkClientIdentifierProxy.lastConnectionState = TeiConnectionState.toEnum(output.pop_int());
             } catch (Exception e) {
                      e.printStackTrace();
             }
         acsInfo.networkClientIdentifierProxy.address = output.pop_String();
         // The fifth block is rightsManagementServer.
         acsInfo.rightsManagementServer.connectionRetryDate.day = output.pop_short();
         acsInfo.rightsManagementServer.connectionRetryDate.month = output.pop_short();
         acsInfo.rightsManagementServer.connectionRetryDate.year = output.pop_int();
         acsInfo.rightsManagementServer.lastConnectionDate.day = output.pop_short();
         acsInfo.rightsManagementServer.lastConnectionDate.month = output.pop_short();
         acsInfo.rightsManagementServer.lastConnectionDate.year = output.pop_int();
         try {
         acsInfo.rightsManagementServer.lastConnectionState = TeiConnectionState.toEnum(output.pop_int());
         } catch (Exception e) {
                   e.printStackTrace();
            }
         acsInfo.rightsManagementServer.address = output.pop_String();
         // The sixth and last block is aGORA, which ends the reply.
         acsInfo.aGORA.connectionRetryDate.day = output.pop_short();
         acsInfo.aGORA.connectionRetryDate.month = output.pop_short();
         acsInfo.aGORA.connectionRetryDate.year = output.pop_int();
         acsInfo.aGORA.lastConnectionDate.day = output.pop_short();
         acsInfo.aGORA.lastConnectionDate.month = output.pop_short();
         acsInfo.aGORA.lastConnectionDate.year = output.pop_int();
         try {
             acsInfo.aGORA.lastConnectionState = TeiConnectionState.toEnum(output.pop_int());
             } catch (Exception e) {
                        e.printStackTrace();
             }
         acsInfo.aGORA.address = output.pop_String();
         } catch (Exception e) {
            e.printStackTrace();
            return null;
         }
      }

      return acsInfo;
    }

   protected void getTerminalNetworkStateInfoEx(int id) throws ToiInvalidArgumentException{
      BinIpcParameterStack input = new BinIpcParameterStack();

      input.push_int(id);
      try {
         invokeCall(input, ToiInterfaceName, "GetTerminalNetworkStateInfoEx", 40);
      } catch (ToiException e) {
         if(e.getExceptionCode() == 603)
            throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
         else throw new UndeclaredThrowableException(e);
      }
   }

   /**
    * Selects the extended reader only for OP_RESULT_TERMINAL_NETWORK_STATE_INFO_EX. The basic
    * OP_RESULT_TERMINAL_NETWORK_STATE_INFO code does not match here and leads to null.
    */
   public IToiAsynchronousResultOperation<TeiTerminalNetworkStateInfoEx> getTerminalNetworkStateInfoEx(IToiAsynchronousResultOperationListener<TeiTerminalNetworkStateInfoEx> listener) throws ToiInvalidArgumentException {
      ToiOperationManager operationManager = getOperationManager();
      ToiAsynchronousResultOperation<TeiTerminalNetworkStateInfoEx> operation = new ToiAsynchronousResultOperation<TeiTerminalNetworkStateInfoEx>(operationManager, listener) {

         @Override
         protected TeiTerminalNetworkStateInfoEx readResult(int resultId) {
             TeiTerminalNetworkStateInfoEx result = null;

             switch(resultId) {
             case TeiViaccessOrcaService.OP_RESULT_TERMINAL_NETWORK_STATE_INFO_EX: {
                              try {
                                              result = TeiViaccessOrcaService.this.getTerminalNetworkStateInfoResultEx(getId());
                                      } catch (ToiException e) {
                                              e.printStackTrace();
                                              return result;
                                      }
                  } break;
             }

             return result;
         }

      };

      getTerminalNetworkStateInfoEx(operation.getId());

      return operation;
   }

   /**
    * Requests the STB id under the operation id. The value arrives as a String read through
    * getStringResult.
    */
   protected void getStbId(int id) throws ToiInvalidArgumentException{
      BinIpcParameterStack input = new BinIpcParameterStack();

      input.push_int(id);
      try {
         invokeCall(input, ToiInterfaceName, "GetStbId", 41);
      } catch (ToiException e) {
         if(e.getExceptionCode() == 603)
            throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
         else throw new UndeclaredThrowableException(e);
      }
   }

   /**
    * Another OP_RESULT_STRING consumer. The listener receives null when the result kind differs or
    * the string fetch fails.
    */
   public IToiAsynchronousResultOperation<String> getStbId(IToiAsynchronousResultOperationListener<String> listener) throws ToiInvalidArgumentException {
      ToiOperationManager operationManager = getOperationManager();
      ToiAsynchronousResultOperation<String> operation = new ToiAsynchronousResultOperation<String>(operationManager, listener) {

         @Override
         protected String readResult(int resultId) {
             String result = null;

             switch(resultId) {
             case TeiViaccessOrcaService.OP_RESULT_STRING: {
                              try {
                                              result = TeiViaccessOrcaService.this.getStringResult(getId());
                                      } catch (ToiException e) {
                                              e.printStackTrace();
                                              return result;
                                      }
                  } break;
             }

             return result;
         }

      };

      getStbId(operation.getId());

      return operation;
   }

   /**
    * Synchronous store with no reply to decode. Code 603 becomes ToiInvalidArgumentException, 604
    * becomes ToiInvalidPreconditionException, and any other ToiException is wrapped in
    * UndeclaredThrowableException.
    */
   public void storePinCode(String pinCode) throws ToiInvalidArgumentException , ToiInvalidPreconditionException {
      BinIpcParameterStack input = new BinIpcParameterStack();

      input.push_String(pinCode);
      try {
         invokeCall(input, ToiInterfaceName, "StorePinCode", 42);
      } catch (ToiException e) {
        if(e.getExceptionCode() == 603)
      throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
    else if(e.getExceptionCode() == 604)
      throw ToiException.ConvertToToiInvalidPreconditionException(e.getMessage());
        else throw new UndeclaredThrowableException(e);
      }

   }
   /**
    * Synchronous read of the stored PIN code as one String. Only code 604 is rethrown. Any other
    * ToiException leaves output null, so the method returns null, just as it does when the pop
    * fails.
    */
   public String retrievePinCode() throws ToiInvalidPreconditionException {
      BinIpcParameterStack input = new BinIpcParameterStack();
      BinIpcParameterStack output = null;

      try {
         output = invokeCall(input, ToiInterfaceName, "RetrievePinCode", 43);
      } catch (ToiException e) {
        if(e.getExceptionCode() == 604)
      throw ToiException.ConvertToToiInvalidPreconditionException(e.getMessage());
      }

      String pinCode = null;
      JSONObject jsonMessage = new JSONObject();
      if(output != null) {
         try {
         pinCode = output.pop_String();
         jsonMessage.put("pinCode", pinCode);
         } catch (Exception e) {
            e.printStackTrace();
            return null;
         }
      }

      return pinCode;
   }

   /**
    * Pushes the status as a short, the same width that retrieveSecurityRestrictionStatus pops
    * back. The exception mapping is the same as in storePinCode.
    */
   public void storeSecurityRestrictionStatus(short status) throws ToiInvalidArgumentException , ToiInvalidPreconditionException {
      BinIpcParameterStack input = new BinIpcParameterStack();

      input.push_short(status);
      try {
         invokeCall(input, ToiInterfaceName, "StoreSecurityRestrictionStatus", 44);
      } catch (ToiException e) {
        if(e.getExceptionCode() == 603)
      throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
    else if(e.getExceptionCode() == 604)
      throw ToiException.ConvertToToiInvalidPreconditionException(e.getMessage());
        else throw new UndeclaredThrowableException(e);
      }

   }
   /**
    * Reads back one short. It returns 0 when output is null after an unmapped ToiException or when
    * the pop fails, so a stored 0 and a failure look the same to the caller. Code 604 is the only
    * one rethrown.
    */
   public short retrieveSecurityRestrictionStatus() throws ToiInvalidPreconditionException {
      BinIpcParameterStack input = new BinIpcParameterStack();
      BinIpcParameterStack output = null;

      try {
         output = invokeCall(input, ToiInterfaceName, "RetrieveSecurityRestrictionStatus", 45);
      } catch (ToiException e) {
        if(e.getExceptionCode() == 604)
      throw ToiException.ConvertToToiInvalidPreconditionException(e.getMessage());
      }

      short status = 0;
      JSONObject jsonMessage = new JSONObject();
      if(output != null) {
         try {
         status = output.pop_short();
         jsonMessage.put("securityRestrictionStatus", status);
         } catch (Exception e) {
            e.printStackTrace();
            return 0;
         }
      }

      return status;
   }

   /**
    * Pushes the id and the soid for the geographical code lookup, with the usual 603 and
    * UndeclaredThrowableException handling.
    */
   protected void getGeographicalCodeAddress(int id, String soid) throws ToiInvalidArgumentException{
      BinIpcParameterStack input = new BinIpcParameterStack();

      input.push_int(id);
      input.push_String(soid);
      try {
         invokeCall(input, ToiInterfaceName, "GetGeographicalCodeAddress", 46);
      } catch (ToiException e) {
         if(e.getExceptionCode() == 603)
            throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
         else throw new UndeclaredThrowableException(e);
      }
   }

   /**
    * Uses OP_RESULT_STRING like the other single-string queries. The listener receives null on any
    * other result kind or fetch error.
    */
   public IToiAsynchronousResultOperation<String> getGeographicalCodeAddress(IToiAsynchronousResultOperationListener<String> listener, String soid) throws ToiInvalidArgumentException {
      ToiOperationManager operationManager = getOperationManager();
      ToiAsynchronousResultOperation<String> operation = new ToiAsynchronousResultOperation<String>(operationManager, listener) {

         @Override
         protected String readResult(int resultId) {
             String result = null;

             switch(resultId) {
             case TeiViaccessOrcaService.OP_RESULT_STRING: {
                              try {
                                              result = TeiViaccessOrcaService.this.getStringResult(getId());
                                      } catch (ToiException e) {
                                              e.printStackTrace();
                                              return result;
                                      }
                  } break;
             }

             return result;
         }

      };

      getGeographicalCodeAddress(operation.getId(), soid);

      return operation;
   }

   /**
    * CAS event details that come into being only through Builder. Gson maps the extra and type
    * enum fields by constant name, not by the integer in mValue.
    */
   public static class TeiCasEventInfo extends ToiStructureBase {
      public TeiExtraInfo  extra;
      public TeiCasEventType    type;
      public String   url;

      protected static TeiCasEventInfo Builder(String jsonMessage){
         return new Gson().fromJson(jsonMessage, TeiCasEventInfo.class);
      }
   }
   /**
    * Extra-info kinds 0 to 2, used as the extra field of TeiCasEventInfo.
    */
   public enum TeiExtraInfo {
      EXTRA_INFO_PROGRAM(0x00000000),
      EXTRA_INFO_AUDIO(0x00000001),
      EXTRA_INFO_VIDEO(0x00000002);

      private int mValue;

      TeiExtraInfo(int aValue) {
         mValue = aValue;
      }

      public int getValue() {
         return mValue;
      }

      public static TeiExtraInfo toEnum(int value) throws Exception {
         for(TeiExtraInfo aEnum : TeiExtraInfo.values()) {
            if( aEnum.mValue == value) {
               return aEnum;
            }
         }
         throw new Exception("Unsupported enum value:" + value);
      }

   }

   /**
    * Personalization states 0 to 3, popped as the first enum of the activation state reply.
    */
   public enum TeiTerminalPersonalizationState {
      AGENT_PERSONALIZED(0x00000000),
      AGENT_NOT_PERSONALIZED(0x00000001),
      AGENT_PERSONALIZATION_ERROR(0x00000002),
      AGENT_VERSION_OUTDATED(0x00000003);

      private int mValue;

      TeiTerminalPersonalizationState(int aValue) {
         mValue = aValue;
      }

      public int getValue() {
         return mValue;
      }

      public static TeiTerminalPersonalizationState toEnum(int value) throws Exception {
         for(TeiTerminalPersonalizationState aEnum : TeiTerminalPersonalizationState.values()) {
            if( aEnum.mValue == value) {
               return aEnum;
            }
         }
         throw new Exception("Unsupported enum value:" + value);
      }

   }

   /**
    * Registration states 0 to 3, popped right after the personalization state.
    */
   public enum TeiTerminalRegistrationState {
      TERMINAL_REGISTERED(0x00000000),
      TERMINAL_MAX_REGISTRATION_ERROR(0x00000001),
      TERMINAL_REGISTRATION_ERROR(0x00000002),
      TERMINAL_REGISTRATION_UNKNOWN(0x00000003);

      private int mValue;

      TeiTerminalRegistrationState(int aValue) {
         mValue = aValue;
      }

      public int getValue() {
         return mValue;
      }

      public static TeiTerminalRegistrationState toEnum(int value) throws Exception {
         for(TeiTerminalRegistrationState aEnum : TeiTerminalRegistrationState.values()) {
            if( aEnum.mValue == value) {
               return aEnum;
            }
         }
         throw new Exception("Unsupported enum value:" + value);
      }

   }

   /**
    * Login states 0 to 3, popped last in the activation state reply into rMSLoginState.
    */
   public enum TeiRightsManagementServerLoginState {
      LOGIN_OK(0x00000000),
      LOGIN_INVALID_USER(0x00000001),
      LOGIN_ERROR(0x00000002),
      LOGIN_UNKNOWN(0x00000003);

      private int mValue;

      TeiRightsManagementServerLoginState(int aValue) {
         mValue = aValue;
      }

      public int getValue() {
         return mValue;
      }

      public static TeiRightsManagementServerLoginState toEnum(int value) throws Exception {
         for(TeiRightsManagementServerLoginState aEnum : TeiRightsManagementServerLoginState.values()) {
            if( aEnum.mValue == value) {
               return aEnum;
            }
         }
         throw new Exception("Unsupported enum value:" + value);
      }

   }

   /**
    * Connection states 0 to 4, decoded once for each server block in both network state readers.
    */
   public enum TeiConnectionState {
      CONNECTION_OK(0x00000000),
      CONNECTION_ERROR(0x00000001),
      CONNECTION_TIMEOUT(0x00000002),
      CONNECTION_UNKNOWN(0x00000003),
      CONNECTION_NOT_AVAILABLE(0x00000004);

      private int mValue;

      TeiConnectionState(int aValue) {
         mValue = aValue;
      }

      public int getValue() {
         return mValue;
      }

      /**
       * The same lookup as the other enums. For example, 2 returns CONNECTION_TIMEOUT, and 5
       * throws, which leaves the server's lastConnectionState null.
       */
      public static TeiConnectionState toEnum(int value) throws Exception {
         for(TeiConnectionState aEnum : TeiConnectionState.values()) {
            if( aEnum.mValue == value) {
               return aEnum;
            }
         }
         throw new Exception("Unsupported enum value:" + value);
      }

   }

   /**
    * Registers an observer address with the remote side under the given id. Code 603 becomes
    * ToiInvalidArgumentException, and other codes become UndeclaredThrowableException.
    */
   protected void registerObserver(int id, String address) throws ToiInvalidArgumentException{
      BinIpcParameterStack input = new BinIpcParameterStack();

      input.push_int(id);
      input.push_String(address);
      try {
         invokeCall(input, ToiInterfaceName, "RegisterObserver", 47);
      } catch (ToiException e) {
         if(e.getExceptionCode() == 603)
            throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
         else throw new UndeclaredThrowableException(e);
      }
   }

   /**
    * The first call creates the observer, starts it so it has an address, then registers that
    * address with id 1. Later calls only add the listener to the existing observer. If
    * registerObserver throws, the observer field is already set and started, and the listener is
    * not added.
    */
   public void addEventListener(ITeiViaccessOrcaListener listener) throws ToiInvalidArgumentException {
      if(observer == null) {
         observer = new TeiViaccessOrcaObserver();
         observer.startListener();
         registerObserver(1, observer.getAddress());
      }
      observer.addListener(listener);
   }

   /**
    * Unregisters the observer address. Only code 603 is rethrown; any other ToiException is
    * swallowed, so removeEventListener goes on to stop the observer regardless.
    */
   protected void releaseObserver(String address) throws ToiInvalidArgumentException{
      BinIpcParameterStack input = new BinIpcParameterStack();

      input.push_String(address);
      try {
         invokeCall(input, ToiInterfaceName, "ReleaseObserver", 48);
      } catch (ToiException e) {
         if(e.getExceptionCode() == 603)
            throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
      }
   }

   /**
    * Rejects a null listener, or any call made before an observer exists, with
    * ToiInvalidArgumentException. When removeListener returns 0, the observer is released
    * remotely, stopped and cleared in that order, so the next addEventListener registers a new
    * one.
    */
   public void removeEventListener(ITeiViaccessOrcaListener listener) throws ToiInvalidArgumentException {
      if( (observer == null) || (listener == null)) {
         throw new ToiInvalidArgumentException("listener is not added.");
      }
      if(observer.removeListener(listener) == 0) {
         releaseObserver(observer.getAddress());
         observer.stopListener();
         observer = null;
      }
   }

   /**
    * Operator priority values 0 to 2 with the same toEnum lookup as the other enums.
    */
   public enum TeiOperatorPriority {
      OPERATOR_LOW_PRIORITY(0x00000000),
      OPERATOR_HIGH_PRIORITY(0x00000001),
      OPERATOR_ALL_PRIORITY(0x00000002);

      private int mValue;

      TeiOperatorPriority(int aValue) {
         mValue = aValue;
      }

      public int getValue() {
         return mValue;
      }

      public static TeiOperatorPriority toEnum(int value) throws Exception {
         for(TeiOperatorPriority aEnum : TeiOperatorPriority.values()) {
            if( aEnum.mValue == value) {
               return aEnum;
            }
         }
         throw new Exception("Unsupported enum value:" + value);
      }

   }

}
