import java.util.ArrayList;
import java.util.List;

import org.apache.bcel.classfile.Code;
import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.classfile.Method;
import org.apache.bcel.generic.ConstantPoolGen;
import org.apache.bcel.generic.Instruction;
import org.apache.bcel.generic.InstructionList;
import org.apache.bcel.generic.InvokeInstruction;
import org.apache.bcel.generic.ObjectType;
import org.apache.bcel.generic.ReferenceType;

/**
 * Reads the call edges of one class that BCEL parsed from a jar.
 */
public class ClassVisitor
{
    private JavaClass javaClass;

    public ClassVisitor(JavaClass javaClass, String applicationKey)
    {
        this.javaClass = javaClass;
    }

    /**
     * The class's dotted name, e.g. shop.Cart.
     */
    public String getClassNameForFiltering()
    {
        return javaClass.getClassName();
    }

    /**
     * Returns one "caller callee" edge, each named "class.method", for every invoke instruction
     * of the class whose called class's name contains the key. Names with '$' are kept as they are.
     */
    public List<String> start(String applicationKey)
    {
        List<String> edges = new ArrayList<>();
        ConstantPoolGen constantPool = new ConstantPoolGen(javaClass.getConstantPool());
        for (Method method : javaClass.getMethods())
        {
            Code code = method.getCode();
            if (code == null)
                continue;

            String caller = javaClass.getClassName() + "." + method.getName();
            for (Instruction instruction : new InstructionList(code.getCode()).getInstructions())
            {
                if (!(instruction instanceof InvokeInstruction))
                    continue;

                InvokeInstruction invoke = (InvokeInstruction) instruction;
                ReferenceType calledType = invoke.getReferenceType(constantPool);
                // Calls on arrays (such as clone) name no class.
                if (!(calledType instanceof ObjectType))
                    continue;

                String calledClass = ((ObjectType) calledType).getClassName();
                if (calledClass.contains(applicationKey))
                    edges.add(caller + " " + calledClass + "." + invoke.getMethodName(constantPool));
            }
        }
        return edges;
    }
}
