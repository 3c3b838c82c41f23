/*
 * Static helpers that read Javassist annotation attributes of a class file: one reports whether
 * the class carries Stateful or Stateless, the other returns its AspectDomain value or a fallback.
 */
package org.bravevex.accontainer;

import javassist.bytecode.AnnotationsAttribute;
import javassist.bytecode.annotation.Annotation;
import javassist.bytecode.annotation.StringMemberValue;

import javax.ejb.Stateful;
import javax.ejb.Stateless;

import org.jboss.ejb3.annotation.AspectDomain;

public class ACUtil
{
   public static boolean isAdaptiveSession(AnnotationsAttribute visible)
   {
      // True when either annotation is present; visible must not be null.
      return (!(visible.getAnnotation(Stateful.class.getName()) == null && visible.getAnnotation(Stateless.class.getName()) == null));
   }

   public static String getAspectDomain(AnnotationsAttribute annotations, String defaultContainerName)
   {

      if (annotations != null)
      {
         Annotation dinfo = annotations.getAnnotation(AspectDomain.class.getName());

         if (dinfo != null)
         {
            StringMemberValue dmv = (StringMemberValue) dinfo.getMemberValue("value");
            if (dmv != null)
            {
               return dmv.getValue();
            }
         }
      }

      // Reached when annotations is null, AspectDomain is absent, or it has no value member.
      return defaultContainerName;

   }

}
