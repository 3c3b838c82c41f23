/*
 * A source rewriter for a bean class that also models its transaction method as a state machine.
 * recognize_state copies the input file to a temporary file line by line. Along the way it inserts
 * imports, a Tran lookup and tran.trigger calls, and records states, which are numbered by source
 * line, and events, which are EJB calls, branch conditions, Start and End. ExtractMetaData then
 * computes, for each state, the ports that are used both before reaching it and after leaving it.
 * It copies the temporary file to the output, expanding each @Transaction line with the name,
 * state and next attributes. recognize_state must run first, because it fills ejbs, beanName,
 * stateMachine and the temporary file that ExtractMetaData reads.
 */
package org.bravevex.duservice.pre_process;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class Pre_process {
	
	private Hashtable<String,String> ejbs=new Hashtable<String,String>();
	
	private StateMachine stateMachine=new StateMachine();
	/**
	 * Taken as the third space-separated token of the class line; "public class test {" gives
	 * "test".
	 */
	private String beanName;
	
	public StateMachine getStateMachine() {
		return stateMachine;
	}

	public void setStateMachine(StateMachine stateMachine) {
		this.stateMachine = stateMachine;
	}

	/**
	 * in is the source read by recognize_state and recognize_ejb. tmp is written by
	 * recognize_state and read back by ExtractMetaData, which writes out.
	 */
	private static File in=new File("D:\\goujian\\Acomponent-JBoss\\src\\main\\java\\org\\dilepis\\duservice\\pre_process\\test_loop.txt");
	private File tmp=new File("D:\\tmp.java");
	private File out=new File("D:\\test.java");
	
	public static void main(String args[]){
		// Prints the elapsed time of both passes in nanoseconds.
		long start = System.nanoTime();
		try{
			Pre_process p=new Pre_process();
			p.recognize_state(in);
			p.ExtractMetaData();
		} catch (FileNotFoundException e){e.printStackTrace();} 
		catch (IOException e) {e.printStackTrace();}
		
		long end = System.nanoTime();
		
		System.out.println(" this cost like: "+(end - start));
	}
	
	@SuppressWarnings("unchecked")
	public void ExtractMetaData() throws IOException{
		// 获得这个EJB中的所有状态
		int states_count=stateMachine.getStatesCount();
		List<String>[] state=(LinkedList<String>[]) new LinkedList[states_count];
		for(int i=0;i<states_count;i++)
			state[i]=new LinkedList<String>();
		List s=stateMachine.getStates();

		// 获得所有的边，及其头尾状态和事件
		List e=stateMachine.getEvents();

		// 用状态列表来存储每个状态的pre和post所需的Port
		List<String>[] pre_ports=(LinkedList<String>[]) new LinkedList[states_count]; 
		for(int i=0;i<states_count;i++){
			pre_ports[i]=new LinkedList<String>();
		}
		List<String>[] post_ports=(LinkedList<String>[]) new LinkedList[states_count]; 
		for(int i=0;i<states_count;i++){
			post_ports[i]=new LinkedList<String>();
		}

		/** 提取pre_ports集合 */
		boolean changed = true;
		// Each pass repeats until a full sweep adds nothing. The sets only grow and are bounded by
		// the ports in ejbs, so the loop ends.
		while(changed){
			changed = false;
			// 总是从前往后遍历所有的事件
			for(int i=0;i<e.size();i++){
				Event event=(Event) e.get(i);
				// 获得事件有关的数据，包括头尾状态、事件、状态索引、端口名称等
				int head=event.getHead();
				int tail=event.getTail();
				String port=getPort(event.getEvent());
				// Line-number state ids are turned into array positions by their place in the
				// state list.
				int headindex=s.indexOf(head);
				int tailindex=s.indexOf(tail);

				// 如果事件关联了port，就将这个port赋值给它的tail
				if(port!=null&&!pre_ports[tailindex].contains(port)) {
					pre_ports[tailindex].add(port);
					changed=true;
				}
				// 将它的head的pre_ports集合赋值给它的tail(如果它的tail不是原始状态的话)
				if(tailindex!=0)
					for(int j=0;j<pre_ports[headindex].size();j++) {
						if(!pre_ports[tailindex].contains(pre_ports[headindex].get(j))) {
							pre_ports[tailindex].add(pre_ports[headindex].get(j));
							changed=true;
						}
					}
			}
		}

		/** 提取post_ports集合 */
		changed = true;
		while(changed){
			changed = false;
			// 总是从后往前遍历所有的事件
			for(int i=e.size()-1;i>=0;i--){
				Event event=(Event) e.get(i);
				// 获得这个事件有关的一切数据
				int head=event.getHead();
				int tail=event.getTail();
				String port=getPort(event.getEvent());
				int headindex=s.indexOf(head);
				int tailindex=s.indexOf(tail);
				// 如果这个事件关联了port，就将这个port赋给他的头
				if(port!=null&&!post_ports[headindex].contains(port))
				{
					post_ports[headindex].add(port);
					changed=true;
				}
				// 将那些post要求从它的tail得来的端口赋给它的head(如果它的tail不是原始状态的话)
				if(tailindex!=0)
					for(int j=0;j<post_ports[tailindex].size();j++)
					{
						if(!post_ports[headindex].contains(post_ports[tailindex].get(j)))
						{
							post_ports[headindex].add(post_ports[tailindex].get(j));
							changed=true;
						}
					}
			}
		}
		
		// A port is kept only where it is needed both before and after. For example, pre {jndi:X,
		// jndi:Y} and post {jndi:Y} leave {jndi:Y}.
		for(int i=0;i<states_count;i++){
			pre_ports[i].retainAll(post_ports[i]);
		}
		state=pre_ports;
		
		InputStream is=new FileInputStream(tmp);
		OutputStream os=new FileOutputStream(out);
		BufferedReader reader=new BufferedReader(new InputStreamReader(is));
		BufferedWriter writer=new BufferedWriter(new OutputStreamWriter(os));
		
		String line=reader.readLine();
		while(line!=null){
			if(line.contains("@Transaction")){
				// The annotation line is written without a line break, so the attribute list opens
				// on the same line.
				writer.write(line);         // copy the first line, which contains @Transaction
				
				writer.write("(name=\""+beanName+"\","); // change and write the name of the transaction
				
				writer.newLine();  // change the line	 
			
				writer.write("state={");     // change and write the states information
				// All states but the last are written with a trailing comma, and the last is
				// written separately, giving state={"p1,p2","",...} in state-list order.
				for(int i=0;i<states_count-1;i++)
				{
					writer.write("\"");
					List st = state[i];
					if(st.size()>0)
					{
						writer.write((String)st.get(0));
						for(int j=1;j<st.size();j++)
							writer.write(","+(String)st.get(j));
					}
					writer.write("\",");
				}
				writer.write("\"");
				List st = state[states_count-1];
				if(st.size()>0)
				{
					writer.write((String)st.get(0));
					for(int j=1;j<st.size();j++)
						writer.write(","+(String)st.get(j));
				}
				writer.write("\"");
				writer.write("},");
				writer.newLine();
			
				// Writes one entry per state, as TransactionHandler reads next(): the events leaving
				// state i as "s<headIndex>-<event>-s<tailIndex>", comma-joined, e.g.
				// next={"s0-Start-s1","s1-True(x)-s2,s1-False(x)-s3",...}.
				writer.write("next={");   // change and write the next information
				for(int i=0;i<states_count;i++)
				{
					writer.write(i==0?"\"":",\"");
					String sep="";
					for(int j=0;j<e.size();j++)
					{
					    Event event=(Event)e.get(j);
						int head=event.getHead();
						int tail=event.getTail();
						String ev=event.getEvent();
						int headindex=s.indexOf(head);
						int tailindex=s.indexOf(tail);
						if(headindex==i){
							writer.write(sep+"s"+headindex+"-"+ev+"-s"+tailindex);
							sep=",";
						}
					}
					writer.write("\"");
				}
				writer.write("}");

				writer.write(")");
				
				writer.newLine();
				
				// The line after the annotation is read here and copied by the else branch on the
				// next pass.
				line=reader.readLine();     // read the line following the @Transaction annotation
			}else{
				writer.write(line);
				writer.newLine();
				line=reader.readLine();
			}
		}
		
		writer.close();
		os.close();
		reader.close();
		is.close();
	}
	
	public void recognize_state(File in) throws IOException{
		File file = in;
		int line_num = 0;

		InputStream is=new FileInputStream(file);
		OutputStream os=new FileOutputStream(tmp);
		BufferedReader reader=new BufferedReader(new InputStreamReader(is));
		BufferedWriter writer=new BufferedWriter(new OutputStreamWriter(os));

		// Every line is copied as soon as it is read, so each step below finds its line written.
		String line=reader.readLine();//read the class declaring line
		line_num++;
		if(line!=null){
			writer.write(line);
			writer.newLine();
		}
		boolean import_added=false;
		while(line!=null){
			// step 1: extract the bean name from the class declaring line
			if(line.contains("public class")){
				beanName=line.split(" ")[2];// Get the bean class name!!! At (line.split(" ")[2])
				 
				System.out.println(line);
				line=reader.readLine();
				++line_num;
				if(line!=null){
					writer.write(line);
					writer.newLine();
				}
				continue;
			}
			
			// step 2: insert some import packages 
			if(!import_added&&line.contains("import")){
				writer.write("import artemis.transaction.Tran;");
				writer.newLine();
				writer.write("import javax.naming.NamingException;");
				writer.newLine();
				writer.write("import javax.naming.InitialContext;");
				writer.newLine();
				import_added=true;
				line=reader.readLine();
				++line_num;
				if(line!=null){
					writer.write(line);
					writer.newLine();
				}
				continue;
			}
			
			// step 3: recognize the EJB sessions and copy them
			if(line.contains("@EJB")){
				String port="jndi:"+line.split("\"")[1];
				line=reader.readLine();
				++line_num;
				writer.write(line);
				writer.newLine();
				String[] ejb=line.split(" ");
				int length=ejb[2].length();
				ejbs.put(ejb[2].substring(0, length-1), port);
				continue;
			}
			
			// step 4: add the "throws NamingException" statement to the transaction method declaring line
			// add the Tran reference and set the start state
			if(line.contains("@Transaction")){
				// The annotation line is already copied. The declaration line is rewritten rather
				// than copied: its last character, the brace, is replaced, so "\tpublic void m()
				// {" becomes "\tpublic void m() throws NamingException {".
				line=reader.readLine();/// read next line
				++line_num;
				// The body walk stops at the first line with this tab count, expected to be the
				// method's closing brace.
				int Tabs=this.getTabNum(line);
				
				int start_state=line_num;
				stateMachine.addState(start_state);
				stateMachine.setStart(start_state);
				
				stateMachine.addState(start_state+1);
				int last_state=start_state+1;
				
				stateMachine.addEvent(new Event(start_state,start_state+1,"Start"));
				writer.write(line.substring(0,line.length()-1));
				// modify and write line
				writer.write(" throws NamingException {");
				writer.newLine();
				// add two lines
				writer.write("\t\tTran tran = (Tran) JndiUtil.lookup(new InitialContext(), \"Tran/"+beanName+"\");");
				writer.newLine();
				writer.write("\t\ttran.trigger(\"Start\");");
				writer.newLine();
				
				// step 5: walk the method body until it closes at the method's indentation
				List<ControlFlow> stack=new LinkedList<ControlFlow>();
				
				line=reader.readLine();
				++line_num;
				int tab_num=getTabNum(line);
				while(tab_num!=Tabs){
					String key=getKey(line);
					System.out.println(line+"---"+key);
					// 判断能否弹出一个控制流语句 
					if(stack.size()>0){  
						int tab=stack.get(stack.size()-1).getTab();
						int line_tab = getTabNum(line);
						if(getTabNum(line)==tab){
							ControlFlow tmp=stack.remove(stack.size()-1);
							if(tmp.getKey().contains("if")){
								// A bare closing brace: a False edge runs from the condition's
								// begin state to the current state. The trigger goes after the
								// brace, and line becomes null so the brace is not written a
								// second time below.
								if(key==null&&line.contains("}")){
									String e=tmp.getKey().split("-")[1];
									stateMachine.addEvent(new Event(tmp.getBegin(),last_state,"False("+e+")"));

									writer.write(line);
									writer.newLine();
									writer.write("\t\ttran.trigger(\"False("+e+")"+"\");");
									writer.newLine();
									
									// Setting line to null also stops the later key branches from
									// using this line.
									line=null;
								}
								else if(key!=null&&key.equals("else")){
									stack.add(tmp);
								}
								else if(key!=null&&key.equals("else if")){
									stack.add(tmp);
								}
								else {
									String e=tmp.getKey().split("-")[1];
									stateMachine.addEvent(new Event(tmp.getBegin(),last_state,"False("+e+")"));
									writer.write("\t\ttran.trigger(\"False("+e+")"+"\");");
									writer.newLine();
								}
							}
							else if(tmp.getKey().contains("else")){
								// An else sits on the stack directly above its if, so both are
								// popped. Then mergeStates is given the if branch's end state and
								// the else branch's last state.
								ControlFlow tmp_if=stack.remove(stack.size()-1);
								int end_if=tmp_if.getEnd();
								int end_else=last_state;
								stateMachine.mergeStates(end_if, end_else);
								
								
							}
							else if(tmp.getKey().contains("while")){
								// Adds the loop-back edge from the body's last state to the True
								// state, unless that is begin+1.
								int begin_while=tmp.getBegin();
								int end_while=last_state;
								String e=tmp.getKey().split("-")[1];
								int in_while=stateMachine.getstate(begin_while,"True("+e+")");
								if(begin_while==end_while-1);
								else
									stateMachine.addEvent(new Event(end_while,in_while,"True("+e+")"));
								// On the loop's closing brace, a new exit state at line_num+1 is
								// reached by False edges from both the body's last state and the
								// loop's begin state.
								if(key==null&&line.contains("}")){
									stateMachine.addState(line_num+1);
									stateMachine.addEvent(new Event(last_state,line_num+1,"False("+e+")"));
									stateMachine.addEvent(new Event(tmp.getBegin(),line_num+1,"False("+e+")"));
									
									last_state=line_num+1;
									writer.write(line);
									writer.newLine();
									writer.write("\t\ttran.trigger(\"False("+e+")"+"\");");
									writer.newLine();
									
									line=null;
								}
							}
							
						}

					
						// Going from innermost outward, each block less indented than the current
						// line (each one less indented than the previous match) gets its end set
						// to line_num+1.
						int stack_num=stack.size();
						for(int i=stack_num-1;i>=0;i--){
							if(stack.size()<=0)
								break;
							tab=stack.get(i).getTab();
							if(line_tab>tab){
								ControlFlow tmp=stack.remove(i);
								tmp.setEnd(line_num+1);
								stack.add(i, tmp);
								line_tab=tab;
							}
						}
					}// end if(stack.size()>0)
					
					// 将所有EJB执行语句变成对应的状态
					if(key!=null&&key.startsWith("EJB")){
						stateMachine.addState(line_num+1);

						String e=line;
						// Characters are dropped from the front until no tab remains, so
						// "\t\tx.foo();" becomes the event "x.foo();", which is also the trigger
						// argument.
						while(e.contains("\t")){
							e=e.substring(1);
						}
						stateMachine.addEvent(new Event(last_state,line_num+1,e));
						last_state=line_num+1;

						writer.write(line);
						writer.newLine();
						writer.write("\t\ttran.trigger(\""+e+"\");");
						writer.newLine();
						
						line=reader.readLine();
						++line_num;
						tab_num=getTabNum(line);
						continue;
					}
					// 如果遇到if语句，则将它的条件产生的事件加入转移中，并构造一个这个事件对应的状态，之后将其加入状态流中
					else if(key!=null&&key.equals("if")){
						// The condition is the text between the first "(" and the first ")", so
						// "if(check(x)) {" gives "check(x".
						int front=line.indexOf("(");
						int back=line.indexOf(")");
						String e=line.substring(front+1, back);
						stateMachine.addState(line_num+1);
						stateMachine.addEvent(new Event(last_state,line_num+1,"True("+e+")"));
						stack.add(new ControlFlow(getTabNum(line), "if"+"-"+e,last_state,line_num+1));
						
						last_state=line_num+1;

						writer.write(line);
						writer.newLine();
						writer.write("\t\ttran.trigger(\"True("+e+")"+"\");");
						writer.newLine();
						
						line=reader.readLine();
						++line_num;
						
						continue;
					}
					else if(key!=null&&key.equals("else")){
						// The open if block ends at the current state. The else branch starts from
						// the if's begin state through a False edge and is pushed above it.
						ControlFlow tmp=stack.get(stack.size()-1);
						tmp.setEnd(last_state);
						String e=tmp.getKey().split("-")[1];
						stateMachine.addState(line_num+1);
						stateMachine.addEvent(new Event(tmp.getBegin(),line_num+1,"False("+e+")"));
						stack.add(new ControlFlow(getTabNum(line), "else"+"-"+e, tmp.getBegin(),line_num+1));
						
						last_state=line_num+1;
						
						writer.write(line);
						writer.newLine();
						writer.write("\t\ttran.trigger(\"False("+e+")"+"\");");
						writer.newLine();
						
						line=reader.readLine();
						++line_num;
						continue;
					}
					else if(key!=null&&key.equals("while")){
						int front=line.indexOf("(");
						int back=line.indexOf(")");
						String e=line.substring(front+1, back);
						stateMachine.addState(line_num+1);
						stateMachine.addEvent(new Event(last_state,line_num+1,"True("+e+")"));
						stack.add(new ControlFlow(getTabNum(line), "while"+"-"+e,last_state,line_num+1));
						
						last_state=line_num+1;
						writer.write(line);
						writer.newLine();
						writer.write("\t\ttran.trigger(\"True("+e+")"+"\");");
						writer.newLine();
						line=reader.readLine();
						++line_num;
						continue;
					}
					
					if(line!=null){
						writer.write(line);
						writer.newLine();
					}
					line=reader.readLine();
					++line_num;
					tab_num=getTabNum(line);
				}
				// The End edge closes the cycle back to the start state. Its trigger is placed
				// before the line that ended the walk, the method's closing brace.
				stateMachine.setEnd(last_state);
				stateMachine.addEvent(new Event(last_state,start_state,"End"));
				// add last lines
				writer.write("\t\ttran.trigger(\"End\");");
				writer.newLine();
				writer.write(line);
				writer.newLine();
			}
			else{
				// The line is copied as soon as it is read, and the loop tests it on the next
				// pass.
				line=reader.readLine();
				++line_num;
				
				if(line!=null){
					writer.write(line);
					writer.newLine();
				}
			}
				
		}
		writer.close();
		os.close();
		reader.close();
		is.close();
		
	}
	
	/** Gets the port belonging to an EJB operation
	 * event--EJBName.METHOD
	 * */
	public String getPort(String event){
		Iterator it=ejbs.keySet().iterator();
		while(it.hasNext()){
			String k=(String) it.next();
			if(event.contains(k+".")){
				return ejbs.get(k);
			}
		}
		return null;
	}
	
	/**
	 * EJB calls are tested first, so a line that calls an EJB inside an if gives "EJB" plus the
	 * line, not "if".
	 */
	public String getKey(String line){
		String key=null;
		Iterator it=ejbs.keySet().iterator();
		while(it.hasNext()){
			String k=(String) it.next();
			if(line.contains(k+".")){
				key="EJB"+line;
				return key;
			}
		}
		
		// Tests run in this order, so "else if" lines give "if", and the "else if" and "do while"
		// branches never match. Only whole words count, so "notify()" gives no key.
		if(line.matches(".*\\bif\\b.*")){
			key="if";
		}
		else if(line.matches(".*\\belse if\\b.*")){
			key="else if";
		}
		else if(line.matches(".*\\belse\\b.*")){
			key="else";
		}
		else if(line.matches(".*\\bwhile\\b.*")){
			key="while";
		}
		else if(line.matches(".*\\bdo while\\b.*")){
			key="do while";
		}
		else if(line.matches(".*\\bfor\\b.*")){
			key="for";
		}
		
		return key;
	}
	
	/**
	 * Counts every character up to and including the last tab anywhere in the line, not only
	 * leading tabs. For example, "\tx\ty" gives 3.
	 */
	public int getTabNum(String line){
		int count=0;
		while(line.contains("\t")){
			++count;
			line=line.substring(1);
		}
		return count;
	}
	
	// 扫描ejb引用
	public void recognize_ejb() throws IOException{
		InputStream is=new FileInputStream(in);
		BufferedReader reader=new BufferedReader(new InputStreamReader(is));
		
		String line=reader.readLine();
		while(line!=null){
			if(line.contains("@EJB")){
				String port="jndi:"+line.split("\"")[1];
				line=reader.readLine();
				String[] ejb=line.split(" ");
				int length=ejb[2].length();
				ejbs.put(ejb[2].substring(0, length-1), port);
			}
			else
				line=reader.readLine();
		}
		reader.close();
	}

}
