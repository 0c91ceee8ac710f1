/*
 * Bridges the creative review module to the Viki proofing web service through JAX-WS generated
 * clients. Server addresses, product name, callback URL, viewer role and the datastore map are
 * read from preferences into static fields once, when the class loads. CreateProofSession turns
 * review assets into proof files via getProofFileList, builds user, session and approval-state
 * data, and calls the public client to get a launch URL. The two status setters convert a platform
 * ProofFile and call the internal client. A result code other than success is raised as a
 * BaseTeamsException.
 */
package com.weldero.creativereview.viki;

import com.artesia.common.exception.BaseTeamsException;
import com.artesia.common.prefs.Preferences;
import com.artesia.creativereview.CreativeReviewLaunchObject;
import com.artesia.creativereview.ReviewApprovalState;
import com.artesia.creativereview.Reviewer;
import com.artesia.entity.TeamsIdentifier;
import com.artesia.security.SecuritySession;
import com.microsoft.schemas._2003._10.serialization.arrays.ArrayOfKeyValueOfstringstring;
import com.microsoft.schemas._2003._10.serialization.arrays.ArrayOfstring;
import com.vikisolutions.IVproofApi;
import com.vikisolutions.VproofApi;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.ws.Holder;

import org.apache.commons.lang.StringUtils;
import org.datacontract.schemas._2004._07.viki.ProofSessionType;
import org.datacontract.schemas._2004._07.viki_sservices.VproofViewMode;
import org.datacontract.schemas._2004._07.viki_vbase_services.ApprovalState;
import org.datacontract.schemas._2004._07.viki_vbase_services.ApprovalStateDefinition;
import org.datacontract.schemas._2004._07.viki_vbase_services.ArrayOfApprovalStateDefinition;
import org.datacontract.schemas._2004._07.viki_vbase_services.ArrayOfProofFile;
import org.datacontract.schemas._2004._07.viki_vbase_services.CreateFileProofSessionOutput;
import org.datacontract.schemas._2004._07.viki_vbase_services.ObjectFactory;
import org.datacontract.schemas._2004._07.viki_vbase_services.ProductInfo;
import org.datacontract.schemas._2004._07.viki_vbase_services.ProofFile;
import org.datacontract.schemas._2004._07.viki_vbase_services.Task;
import org.datacontract.schemas._2004._07.viki_vbase_services.UserInformation;
import org.datacontract.schemas._2004._07.viki_vbase_services.UserTimeZone;
import org.datacontract.schemas._2004._07.viki_vbase_services.VproofApiResult;
import org.datacontract.schemas._2004._07.viki_vbase_services.VproofApiResultCode;
import org.datacontract.schemas._2004._07.viki_vbase_services.VproofApplicationInfo;
import org.datacontract.schemas._2004._07.viki_vbase_services.VproofSessionInfo;

public class VikiServiceImpl 
{
	/**
	 * Maps content manager ids, in the underscored form AssetObject stores, to Viki datastore
	 * names. It is loaded once, and a null map fails any proof file build for a non-empty asset
	 * array.
	 */
	private static Map<String, Object> CONTENT_MANAGER_ID_DATA_STORE_MAP;
	static
	{
		CONTENT_MANAGER_ID_DATA_STORE_MAP = Preferences.getAllPreferences("CREATIVEREVIEW", "VIKI_CONTENTMANAGER_DATASTORE_MAP");
	}
		
	private static String VIKI_PRODUCT_NAME = Preferences.getPreference("CREATIVEREVIEW", "VIKI", "PRODUCT_NAME");
	private static String WSDL_LOCATION	= Preferences.getPreference("CREATIVEREVIEW", "VIKI", "VIKI_SERVER_WSDL");
	/**
	 * Falls back to the public WSDL preference when no internal one is set, so both clients can
	 * target the same server.
	 */
	private static String INTERNAL_WSDL_LOCATION = Preferences.getPreference("CREATIVEREVIEW", "VIKI", "INTERNAL_VIKI_SERVER_WSDL", Preferences.getPreference("CREATIVEREVIEW", "VIKI", "VIKI_SERVER_WSDL"));
	private static String CALLBACK_URL = Preferences.getPreference("CREATIVEREVIEW", "VIKI", "VIKI_CALLBACK_URL");
	/**
	 * Role sent for view-only sessions or for reviewers without a role type. It is 10 when the
	 * preference is absent.
	 */
	private static int VIEW_ONLY_ROLE_ID = Preferences.getIntPreference("CREATIVEREVIEW", "VIKI", "VIEW_ONLY_ROLE_ID", 10);
	private static String CALLBACK_WEB_SERVICES_URL = Preferences.getPreference("BPM", "SERVER", "ARTESIA_WEBSERVICES_URL") + "/artesia-ux-ws/services/CreativeReviewCallbackService";
	/**
	 * Holds comma-separated state ids, e.g. "3,5" gives ["3","5"]. An unset preference yields
	 * [""], which matches no numeric id, so then no state requires a comment.
	 */
	private static List<String> APPROVAL_STATES_REQUIRE_COMMENT = Arrays.asList(Preferences.getPreference("CREATIVEREVIEW", "VIKI", "APPROVAL_STATES_REQUIRE_COMMENT", "").split(","));
	private static VproofApi VproofService;
	private static VproofApi internalVproofService;
	
	/**
	 * Builds the two clients once per class load, and a blank internal location reuses the public
	 * URL object. A malformed URL is only printed, which leaves the affected location null when it
	 * is passed to VproofApi.
	 */
	static
	{
		VproofService = null;
		internalVproofService = null;
		URL wsdlLocation = null;
		URL internalWsdlLocation = null;
		try 
		{	
			wsdlLocation = new URL(WSDL_LOCATION);
			
			if(!StringUtils.isBlank(INTERNAL_WSDL_LOCATION))
				internalWsdlLocation = new URL(INTERNAL_WSDL_LOCATION);
			else
				internalWsdlLocation = wsdlLocation;
		}		
		catch (MalformedURLException e) 
		{
			e.printStackTrace();
		}
		
		VproofService = new VproofApi(wsdlLocation);
		
		internalVproofService = new VproofApi(internalWsdlLocation);
	}
	
	/**
	 * Uses a VproofApi from its no-argument constructor rather than the configured static clients.
	 * It only prints the four values the call fills into its Holder outputs.
	 */
	private static void GetServerInfo()
	{
		System.out.println ("\nCalling VproofApi.getServerInfo");
        Holder<VproofApiResultCode> getServerInfoResult = new Holder<VproofApiResultCode>();
        Holder<String> version = new Holder<String>();
        Holder<XMLGregorianCalendar> systemStartTime = new Holder<XMLGregorianCalendar>();
        Holder<XMLGregorianCalendar> systemTime = new Holder<XMLGregorianCalendar>();
        VproofApi service = new VproofApi();
        IVproofApi port = service.getBasicHttpBindingIVproofApi();
        port.getServerInfo(getServerInfoResult, version, systemStartTime, systemTime);
        System.out.println("getServerInfoResult: "+getServerInfoResult.value);
        System.out.println("version: "+version.value);
        System.out.println("systemStartTime: "+systemStartTime.value);
        System.out.println("systemTime: "+systemTime.value);

	}
	
	/**
	 * Copies the reviewer's Teams id and names. It then describes the server's default time zone,
	 * not the reviewer's, with offsets taken from the current date so that daylight saving is
	 * reflected.
	 */
	private static UserInformation getUserInformation(ObjectFactory factory, Reviewer user)
	{
        UserInformation userInformation = factory.createUserInformation();
        userInformation.setUserUniqueIdentifier(factory.createUserInformationUserUniqueIdentifier(user.getUserId().getTeamsId()));
        userInformation.setFirstName(factory.createUserInformationFirstName(user.getFirstName()));
        userInformation.setLastName(factory.createUserInformationLastName(user.getLastName()));

	    UserTimeZone timeZone = factory.createUserTimeZone();
	    TimeZone currentTimeZone = TimeZone.getDefault();
	    Date date = new Date();
	    DateFormat  dateFormat = new SimpleDateFormat("Z");
	    String timeOffsetString = dateFormat.format(date);
	    // Format "Z" gives a sign and four digits, e.g. "+0530": hours parse "+05" as 5 and
	    // minutes parse "+30" as 30. For "-0330" both parts carry the sign, giving -3 and -30.
	    int offsetHours = Integer.parseInt(timeOffsetString.substring(0,3));
	    int offsetMinutes = Integer.parseInt(timeOffsetString.substring(0,1)+timeOffsetString.substring(3));
	    		
	    timeZone.setTimeZoneStandardName(factory.createUserTimeZoneTimeZoneStandardName(currentTimeZone.getDisplayName()));
	    timeZone.setOffsetHours(offsetHours);
	    timeZone.setOffsetMinutes(offsetMinutes);
	    userInformation.setTimeZone(factory.createUserInformationTimeZone(timeZone));
	    
	    return userInformation;
	}
	
	/**
	 * Copies each field of the platform proof file into the Viki type, wrapping strings with the
	 * factory's element creators. Revision is set directly as a number.
	 */
	private static ProofFile convertProofFileType(ObjectFactory factory , com.artesia.creativereview.ProofFile proofFile)
	{
		ProofFile ret = factory.createProofFile();
		ret.setDataStoreName(factory.createProofFileDataStoreName(proofFile.getDataStoreName()));
		ret.setDescription(factory.createProofFileDescription(proofFile.getDescription()));
		ret.setDocumentTitle(factory.createProofFileDocumentTitle(proofFile.getDocumentTitle()));
		ret.setDocumentType2(factory.createProofFileDocumentType2(proofFile.getDocumentType2()));
		ret.setExternalId(factory.createProofFileExternalId(proofFile.getExternalId()));
		ret.setPathFilename(factory.createProofFilePathFilename(proofFile.getPathFilename()));
		ret.setRevision(proofFile.getRevision());
		return ret;
	}
	
	/**
	 * Checks every asset before failing, so a single exception names all assets whose content
	 * manager has no datastore mapping. An empty asset array returns an empty list without
	 * checking the map.
	 */
	private static ArrayOfProofFile getProofFileList(ObjectFactory factory, Reviewer user, TeamsIdentifier reviewId, AssetObject[] assets) throws BaseTeamsException
	{
		ArrayOfProofFile proofFileList = factory.createArrayOfProofFile();
		List<String> failedAssetList = new ArrayList<>();
				
		for(int i=0;i<assets.length;i++)
		{
	        ProofFile proofFile = factory.createProofFile();
	        String contentManagerId  = assets[i].getContentManagerId();
	        
			if (CONTENT_MANAGER_ID_DATA_STORE_MAP == null)
			{
				throw new BaseTeamsException("Failed to get the VIKI_CONTENTMANAGER_DATASTORE_MAP settings. ",null);
				
			}
		
			String dataStoreName = (String)CONTENT_MANAGER_ID_DATA_STORE_MAP.get(contentManagerId);
	        if (dataStoreName != null)
	        {
	        	proofFile.setDataStoreName(factory.createProofFileDataStoreName(dataStoreName));
	        	proofFile.setDocumentTitle(factory.createProofFileDocumentTitle(assets[i].getName()));
	        	// Joins the review id's string form, an underscore and the asset's original id,
	        	// e.g. review "R1" and asset "A9" give "R1_A9".
	        	String externalId = reviewId + "_"+ assets[i].getId();
	        	proofFile.setExternalId(factory.createProofFileExternalId(externalId));
	        	proofFile.setRevision(assets[i].getVersion());
	        	proofFile.setPathFilename(factory.createProofFilePathFilename(assets[i].getContentPath()));
	        	proofFile.setDescription(factory.createProofFileDescription(assets[i].getMetaDataFieldsAsString()));
	        	
	        	proofFileList.getProofFile().add(proofFile);
	        }
	        else
	        {
	        	failedAssetList.add(assets[i].getName());
	        }
		}
		
		if(failedAssetList.size()>0)
		{
			 // Joins names with " , " between them but not after the last one, e.g. A and B give
			 // "A , B".
			 int i=0;
			 StringBuilder names = new StringBuilder();
			 for (String name:failedAssetList)
			 {
				 names.append(name);
				 i=i+1;
				 if(i<failedAssetList.size())
					 names.append(" , "); 
			 }
			 
			throw new BaseTeamsException("DataStore Error","Unable to review, since the assets ("+names.toString()+") are stored on a DataStore other than FileSystem." );
		}
		
		return proofFileList;
	}
	
	
	/**
	 * Builds a Viki file proof session for the given assets and returns its launch URL and proof
	 * session id. The platform security session id is sent as the external application session id.
	 * Proof file validation runs before the service is called, so an unmapped asset stops the
	 * session before any request is made.
	 */
	public static CreativeReviewLaunchObject CreateProofSession(Reviewer user, 
			                                  TeamsIdentifier reviewId, 
			                                  AssetObject[] assets, 
			                                  List<ReviewApprovalState> approvalStateList,  
			                                  boolean viewOnly, boolean isCompareView, String languageCode, SecuritySession session) throws BaseTeamsException
	{
		
		System.out.println ("\nCalling VproofApi.createProofSession");

        ObjectFactory factory                = new ObjectFactory();
                  
        String userUniqueIdentifier  		 = user.getUserId().getId();
        String externalApplicationSessionId  = Integer.toString(session.getId());

        UserInformation userInformation      = getUserInformation(factory, user);
        
        //Default restricted viewer role
        int role = VIEW_ONLY_ROLE_ID;
        // A reviewer who is not view-only and has a role type uses that role's integer id.
        // Otherwise the preference-driven view-only role applies.
        if (!viewOnly && user.getRoleType() != null)
        {
        	role = user.getRoleType().getRoleIdAsInteger();
        }
        
        VproofApplicationInfo appInfo = factory.createVproofApplicationInfo();
        VproofSessionInfo sessionInfo = factory.createVproofSessionInfo();
        
        sessionInfo.setVproofApplication(1);
        
        ProductInfo productInfo		 = new ProductInfo();
        ProofSessionType proofSessionType = ProofSessionType.ADVANCED;
        VproofViewMode viewMode = VproofViewMode.DEFAULT;
	    
	    // Compare view switches the proof session type to VIEW and sets a different default view.
	    if(isCompareView){
	    	viewMode = VproofViewMode.COMPARE;
	    	proofSessionType = ProofSessionType.VIEW;
	    	sessionInfo.setDefaultView(3);
	    }
	    
	    		
	    productInfo.setProductName(VIKI_PRODUCT_NAME);
	    
        ArrayOfProofFile proofFileList = getProofFileList( factory, user, reviewId, assets);
    
          
        String callbackUrl = CALLBACK_URL;       		
        
        // A null or empty callback preference falls back to the platform web services callback
        // endpoint.
        if ((callbackUrl != null && callbackUrl.isEmpty()) || callbackUrl == null)
        {
        	callbackUrl = CALLBACK_WEB_SERVICES_URL;
        }
              
        appInfo.setCallbackUrl(factory.createVproofApplicationInfoCallbackUrl(callbackUrl));
        appInfo.setExternalApplicationSessionId(factory.createSessionInfoExternalApplicationSessionId(externalApplicationSessionId));
        
        String profileName = null;
        
        ArrayOfstring vproofApiTeams = new ArrayOfstring();
        
        sessionInfo.setLanguageCode(factory.createVproofSessionInfoLanguageCode(languageCode));
             
        ArrayOfApprovalStateDefinition approvalStates = factory.createArrayOfApprovalStateDefinition();
        
        // Adds one definition per platform approval state, in list order. Each shows a comment box
        // and hides reasons, and it requires a comment only when its id appears in the preference
        // list.
        for (int i=0; i<approvalStateList.size(); i++)
        {
            int stateId = approvalStateList.get(i).getId(); 
            
            ApprovalStateDefinition def = factory.createApprovalStateDefinition();            
            def.setValue(stateId);
	        def.setShowComment(true);

	        boolean requireComment = APPROVAL_STATES_REQUIRE_COMMENT.contains(Integer.toString(stateId));
	        
	        def.setRequireComment(requireComment);
	        def.setRequireReason(false); 
	        def.setShowReason(false);
	        approvalStates.getApprovalStateDefinition().add(def);                      
        }
   
        sessionInfo.setApprovalStates(factory.createVproofSessionInfoApprovalStates(approvalStates));
 
        ArrayOfKeyValueOfstringstring keyValues = new ArrayOfKeyValueOfstringstring();
  
        Task task = null;

        // The service returns its result and output through these Holders, which carry values only
        // after the call.
        Holder<VproofApiResult> createFileProofSessionResult = new Holder<VproofApiResult>();
        Holder<CreateFileProofSessionOutput> output = new Holder<CreateFileProofSessionOutput>();
        
        IVproofApi port = VproofService.getBasicHttpBindingIVproofApi();
        
        port.createFileProofSession(appInfo, sessionInfo, productInfo, userInformation, role, proofFileList, task, createFileProofSessionResult, output);               
           
        System.out.println("createFileProofSessionResult: " + createFileProofSessionResult.value.getResultCode().toString());
        System.out.println("output " + output.value.getVproofUrl().getValue());
        
        // A nonzero code becomes an exception whose message id embeds the code, e.g. a code of 5
        // gives "message.error.vproofapi.resultcode.5".
        if (createFileProofSessionResult.value.getResultCode().intValue() != 0)
        {
        	String messageId = "message.error.vproofapi.resultcode." + createFileProofSessionResult.value.getResultCode();
        	throw new BaseTeamsException(messageId,"Failed to create the review session : " + messageId);
        }
                
        return new CreativeReviewLaunchObject(output.value.getVproofUrl().getValue(), output.value.getProofSessionId().getValue());
	}
	
	
	/**
	 * Records the reviewer's approval on one file through the internal client, using the fixed
	 * default state value and the caller's comment. It returns true, or throws on a code other
	 * than SUCCESS.
	 */
	public static boolean SetUserApprovalStatus(Reviewer user, TeamsIdentifier reviewId, com.artesia.creativereview.ProofFile proofFile, String comment) throws BaseTeamsException
	{
		System.out.println("\nCalling VproofApi SetUserApprovalStatus");
		
		boolean ret = true;
		
		ObjectFactory factory = new ObjectFactory();
		
	    IVproofApi port = internalVproofService.getBasicHttpBindingIVproofApi();
	          
	    String externalAccountId = user.getUserId().getId();
	        
	    UserInformation userInformation = getUserInformation(factory, user);
			    
		ApprovalState vikiApprovalState = factory.createApprovalState();
			
		vikiApprovalState.setValue(10);//default approval state
		vikiApprovalState.setComment(comment);
			
				
		ProofFile vikiProofFile = convertProofFileType(factory, proofFile);
		
		VproofApiResultCode resultcode = port.setUserApprovalStatus(externalAccountId, vikiProofFile, userInformation,  vikiApprovalState);
				
		if(resultcode!= VproofApiResultCode.SUCCESS)
		{
			throw new BaseTeamsException("Failed to setUserApprovalStatus with error code " + resultcode.value(),null);
		}
		
		System.out.println("SetUserApprovalStatus result: " + ret);
		
		return ret;
	}
	
	
	/**
	 * Sets the approval state of the file itself through the internal client, passing null where
	 * the user setter passes an account id, along with the caller's state and comment. It returns
	 * true, or throws on a code other than SUCCESS.
	 */
	public static boolean SetDocumentApprovalStatus(Reviewer user, TeamsIdentifier reviewId, com.artesia.creativereview.ProofFile proofFile, int approvalState, String comment) throws BaseTeamsException
	{
		System.out.println("\nCalling VproofApi.SetDocumentApprovalStatus");
		
		boolean ret = true;
		
		ObjectFactory factory = new ObjectFactory();
		
	    IVproofApi port = internalVproofService.getBasicHttpBindingIVproofApi();
	          
	    String externalAccountId = user.getUserId().getId();
	        
	    UserInformation userInformation = getUserInformation(factory, user);
	    
	    ProofFile vikiProofFile = convertProofFileType(factory, proofFile);
		
		VproofApiResultCode resultcode = port.setDocumentApprovalStatus(null, vikiProofFile, approvalState, comment);
				
		if(resultcode!= VproofApiResultCode.SUCCESS)
		{
			throw new BaseTeamsException("Failed to setUserApprovalStatus with error code " + resultcode.value(),null);
		}
		
		System.out.println("SetDocumentApprovalStatus result: " + ret);
		
		return ret;
	}
	
}
