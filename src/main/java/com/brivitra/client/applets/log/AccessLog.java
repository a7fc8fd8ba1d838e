/*
 * Aspect wrapping every method in the controller package and its subpackages, logging the request
 * on entry and the outcome on exit.
 */
package com.brivitra.client.applets.log;

import com.brivitra.client.applets.log.model.ClientAccessLog;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Aspect

public class AccessLog {

    /**
     * 请求拦截
     *
     * @param pjp
     */
    @Around("execution(* com.brivitra.client.applets.controller..*.*(..))")
    public Object doAround(ProceedingJoinPoint pjp) throws Throwable {
        //获取当前请求
        // Assumes a servlet request is bound to the thread; outside a web request this cast or
        // getRequest would fail.
        ServletRequestAttributes sra = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        HttpServletRequest request = sra.getRequest();
        // Building the record reads the parameters or the body and prints the request line at
        // once.
        ClientAccessLog clientAccessLog = new ClientAccessLog(request);
        Object result = null;
        try {
            result = pjp.proceed();
        } catch (Exception e) {
            // On an Exception, the response line is still logged with a null result before the
            // exception is rethrown unchanged.
            clientAccessLog.execEnd(result);
            throw e;
        }
        clientAccessLog.execEnd(result);
        return result;
    }

}
