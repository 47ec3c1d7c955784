/*
 * Stand-in for WebSphere's EJB container method descriptor (the host's, not to be had): the bean
 * class and the method of the EJB call that the container is about to dispatch.
 */
package com.ibm.ejs.container;

public class EJBMethodInfoImpl {
    private final String beanClassName;
    private final String methodName;

    public EJBMethodInfoImpl(String beanClassName, String methodName) {
        this.beanClassName = beanClassName;
        this.methodName = methodName;
    }

    public String getBeanClassName() {
        return beanClassName;
    }

    public String getMethodName() {
        return methodName;
    }
}
