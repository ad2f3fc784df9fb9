/*
 * Downloads ten questions for a chosen topic and subject in the background and hands them, or an
 * error code, to the questions fragment. Arguments are positional: index 0 is the topic name and
 * index 1 the subject, while grade and state are fixed. The body is streamed into
 * Parser.getQuestions. Jackson and I/O failures give error type 1002, and a GalaxyHttpException
 * gives its HTTP status code. A non-cancelable progress dialog stays up until the callback.
 */
package com.renvenia.galaxy.asynctasks;

import android.os.AsyncTask;

import com.renvenia.galaxy.beans.QuestionArrayBean;
import com.renvenia.galaxy.fragments.QuestionsFragment;
import com.renvenia.galaxy.httprequests.GalaxyHttpException;
import com.renvenia.galaxy.httprequests.GalaxyHttpResponse;
import com.renvenia.galaxy.httprequests.Parser;
import com.renvenia.galaxy.httprequests.RestClientTemp;
import com.renvenia.galaxy.httprequests.RestClientTemp.RequestMethod;
import com.renvenia.galaxy.httprequests.URLS;
import com.renvenia.galaxy.utils.Elog;
import com.renvenia.galaxy.view.ECustomProgressDailogue;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.IOException;
import java.net.URLEncoder;

public class FetchQuestions extends AsyncTask<String, Void, GalaxyHttpResponse<QuestionArrayBean>> {
	
	public static final String TAG = "fetch ques async";
	private QuestionsFragment fragment;
    private ECustomProgressDailogue progDialog;
	
	public FetchQuestions(QuestionsFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progDialog = new ECustomProgressDailogue(fragment.getActivity());
        progDialog.setCancelable(false);
        progDialog.show();
        
	}

	@Override
	protected GalaxyHttpResponse<QuestionArrayBean> doInBackground(String... topicSubjectName) {
		
		GalaxyHttpResponse<QuestionArrayBean> questionsResponse = new GalaxyHttpResponse<QuestionArrayBean>();
		String paramTopicName = "", subjectName="", grade="", state="";
		
		try
		{
			 // Trace: topic "Add & Subtract" becomes "Add and Subtract", then encodes to
			 // "Add+and+Subtract". With fewer than two arguments, the index error is thrown inside
			 // this try, caught below, and the missing values stay "".
			 paramTopicName = URLEncoder.encode(topicSubjectName[0].replace("&", "and"), "utf-8");
			 subjectName = URLEncoder.encode(topicSubjectName[1], "utf-8");
			 grade = URLEncoder.encode("2", "utf-8");
			 state = URLEncoder.encode("Georgia", "utf-8");
		}
		catch(Exception ec)
		{
			ec.printStackTrace();
		}
		
		Elog.d(TAG, "urlhttp://quizhub.example/EGService/api/Question?topic=" + paramTopicName + "&subject=" + subjectName + "&grade=" + grade + "&state=" + state + "&noOfQstns=10");
		
		// Every parameter goes into the query string, and noOfQstns is fixed at 10.
		String url = URLS.getTopicsURL() + "?topic=" + paramTopicName + "&subject=" + subjectName + "&grade=" + grade + "&state=" + state+"&noOfQstns=10";
		RestClientTemp rClient = new RestClientTemp(url, false);
		try
		{
			rClient.setRequestForInputStream(true);
			rClient.execute(RequestMethod.GET);
			questionsResponse.setContent(Parser.getQuestions(rClient.getContent()));
		}
		catch(JsonParseException pExc)
		{
			questionsResponse.setHasError(true);
			questionsResponse.setErrorType(1002);
			Elog.d(TAG, "parse exception");
			pExc.printStackTrace();
		}catch (JsonMappingException jsonExc) {
			Elog.d(TAG, "mapping exception");
			questionsResponse.setHasError(true);
			questionsResponse.setErrorType(1002);
			jsonExc.printStackTrace();
		}catch (IOException ioExc) {
			Elog.d(TAG, "io exception");
			questionsResponse.setHasError(true);
			questionsResponse.setErrorType(1002);
			ioExc.printStackTrace();
		}
		catch (GalaxyHttpException e) {
			e.printStackTrace();
			questionsResponse.setHasError(true);
			questionsResponse.setErrorType(e.getHttpStatusCode());
		}
		return questionsResponse;
	}
	@Override
	protected void onPostExecute(GalaxyHttpResponse<QuestionArrayBean> result) {
		if(progDialog != null && progDialog.isShowing())
    	{
    		progDialog.cancel();
    	}
		fragment.onQuestionFetchAsyncComplete(result);
	}
}
