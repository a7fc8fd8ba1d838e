/*
 * Catches any exception that escapes a controller, logs it, and turns it into an error Response
 * sent with HTTP 200. Clients therefore learn of a failure from the body's success flag and error
 * fields, not from the status code. Branches are tested in order. A BaseException supplies its own
 * code and message. Validation and binding failures report the first error's message. A missing
 * request parameter is reported by name. Anything else reports its own message under code -1,
 * unless that message is long.
 */
package com.brivitra.client.applets.controller;

import com.brivitra.commons.exception.BaseException;
import com.brivitra.client.applets.response.Response;
import com.brivitra.client.applets.common.ResponseUtils;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.validation.BindException;
import org.springframework.validation.BindingResult;
import org.springframework.validation.ObjectError;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

@ControllerAdvice
public class ControllerExceptionHandler {

	private static final Logger logger = LoggerFactory.getLogger(ControllerExceptionHandler.class);
	
	private String msg = "您没有代该特约商户发起API退款的权限，需该特约商户进行授权，相关授权流程请参照http://kf.qq.com/faq/120911VrYVrA150929imAfuU.html的指引";
	
    @ExceptionHandler
    @ResponseStatus(HttpStatus.OK)
    @ResponseBody
    public Response exceptionHandle(HttpServletResponse response, Throwable throwable) {
    	// Logging happens before the mapping, so the full stack trace is kept even when the client
    	// only sees a short message.
    	logger.error("", throwable);
    	 if (throwable instanceof BaseException) {
             BaseException ex = (BaseException)throwable;
             // The only branch that passes through a code other than -1.
             return ResponseUtils.error(ex.getErrCode(), ex.getErrMessage());
         } 
    	 else if (throwable instanceof BaseException) {
             BaseException ex = (BaseException)throwable;
             return ResponseUtils.error(ex.getErrCode(), ex.getErrMessage());
    	 }
         else if (throwable instanceof MethodArgumentNotValidException) {
        	 MethodArgumentNotValidException mane = (MethodArgumentNotValidException) throwable;
        	 BindingResult bindingResult = mane.getBindingResult();
        	 // Only the first of possibly several field errors reaches the client.
        	 return ResponseUtils.error("-1", bindingResult.getAllErrors().get(0).getDefaultMessage());
         }
         else if (throwable instanceof BindException) {
        	 BindException bindException = (BindException) throwable;
        	 BindingResult bindingResult = bindException.getBindingResult();
        	 return ResponseUtils.error("-1", bindingResult.getAllErrors().get(0).getDefaultMessage());
         } 
         else if (throwable instanceof MissingServletRequestParameterException) {
             MissingServletRequestParameterException ex = (MissingServletRequestParameterException) throwable;
             // The message ends with the missing parameter's name.
             return ResponseUtils.error("-1", "参数缺失："+ex.getParameterName());
        }
         else if (throwable instanceof IllegalArgumentException) {
        	 return ResponseUtils.error("-1", throwable.getMessage());
         } else {
        	 // This local msg shadows the field of the same name.
        	 String msg = throwable.getMessage();
        	 // A message over 50 characters, for example one of 120, is replaced by a fixed text.
        	 // A null message, or one of 50 characters or fewer, is returned as it is.
        	 if (msg != null && msg.length()>50) {
        		 return ResponseUtils.error("-1", "服务端发生错误！");
        	 }
        	 return ResponseUtils.error("-1", throwable.getMessage());
         }
	}
	
}
