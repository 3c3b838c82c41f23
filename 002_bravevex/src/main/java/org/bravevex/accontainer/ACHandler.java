/*
 * Defines what a handler for one class file reports: whether the class is an adaptive component or
 * a JBoss bean type, and the containers built for it within a deployment.
 */
package org.bravevex.accontainer;

import java.util.Hashtable;
import java.util.List;

import javassist.bytecode.ClassFile;

import org.bravevex.accontainer.deployers.ACJBoss5Deployment;
import org.jboss.ejb3.Container;

/**
 * Adaptive component handler.
 */
public interface ACHandler
{
   public boolean isAcomponent(); 
   public boolean isJBossBeanType();
   public List<Container> getContainers(ClassFile cf, ACJBoss5Deployment di) throws Exception;
   public void setCtxProperties(Hashtable ctxProperties);
}
